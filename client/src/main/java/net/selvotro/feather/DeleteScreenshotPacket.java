/*
 * Message that carries one screenshot file name, serialized under the JSON key "filename" and
 * tagged with the DELETE_SCREENSHOT action type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteScreenshotPacket implements ActionProvider {

    @SerializedName("filename")
    private final String filename;

    /**
     * The name is stored as given, with no checks on null or on its format.
     */
    public DeleteScreenshotPacket(final String filename){
        this.filename = filename;
    }

    public String getFilename(){
        return this.filename;
    }

    @NotNull
    @Override
    public MessageType getAction(){
        return MessageType.DELETE_SCREENSHOT;
    }

}
