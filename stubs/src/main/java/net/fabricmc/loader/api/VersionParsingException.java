// Stand-in for the Fabric loader's net.fabricmc.loader.api.VersionParsingException.
package net.fabricmc.loader.api;

public class VersionParsingException extends Exception {
    public VersionParsingException(String message) {
        super(message);
    }
}
