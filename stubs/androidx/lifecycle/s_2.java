// Stand-in for androidx's lifecycle library, which no registry here serves: an interface app.base names.
package androidx.lifecycle;

public interface s_2 {
}
