/*
 * Receives UUID-to-name, UUID-tag-pair and tag-list updates; Guice uses RemoteDataHandlerImpl when
 * no other binding is given.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(RemoteDataHandlerImpl.class)
public interface RemoteDataHandler {

    void setUuidName(UUID key, String value);

    void setEntries(List<UuidTagPair> list);

    void setTags(List<String> list);

}
