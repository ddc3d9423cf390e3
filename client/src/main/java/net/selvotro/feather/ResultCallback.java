package net.selvotro.feather;

public interface ResultCallback {
    void onResult(Resource result);

    void onFailure(String cause);

    /**
     * Reports an error through {@link #onFailure(String)}.
     */
    default void reportError(String error) {
        // Delegates to onFailure, so overriding onFailure also changes what reportError does.
        this.onFailure(error);
    }
}
