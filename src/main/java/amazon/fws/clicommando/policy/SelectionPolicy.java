package amazon.fws.clicommando.policy;

/**
 * Chooses one of several candidates.
 */
public interface SelectionPolicy<T> {
    T select(T[] candidates);
}
