package net.selvotro.feather;

/**
 * A backend whose operations must never be called; each one throws an
 * {@link AssertionError}.
 */
public class DisabledVertexArrays implements QueryBackend {

    /**
     * Fails before any GL call, so this backend never produces or releases a name.
     */
    @Override
    public int createQuery() {
        throw new AssertionError();
    }

    @Override
    public void deleteQuery(int id) {
        throw new AssertionError();
    }
}
