/*
 * Gson type token for a HashMap from String keys to ServerMetadataHandler.SingleMetadata.
 */
package net.selvotro.feather;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class SingleMetadataTypeToken extends TypeToken<HashMap<String, ServerMetadataHandler.SingleMetadata>> {

    SingleMetadataTypeToken(final ServerMetadataHandler outerInstance) {

    }
}
