package net.selvotro.feather;

/**
 * UNDEFINED is the initial state and the state restored by AttachmentBinding.release.
 */
public enum ResourceState {
   UNDEFINED,
   /** The image is being used as a color attachment in a render pass. **/
   COLOR_RT_WRITE,
   COLOR_RT_READ,

   DEPTH_RT_WRITE,
   DEPTH_RT_READ,
   /** The image is being used as a shader resource. **/
   SHADER_READ,
   /** The image is being used as a read-write shader target. **/
   SHADER_READ_WRITE,
   TRANSFER_SRC,
   TRANSFER_DST;

}
