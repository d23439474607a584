package consent;

/** Hands out one object on each get(); what kind of object depends on the implementation. */
public interface Provider {
    Object get();
}
