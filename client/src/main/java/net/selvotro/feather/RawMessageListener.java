package net.selvotro.feather;

/**
 * Callback that receives one raw payload as a byte array.
 */
interface RawMessageListener {

    void onMessage(byte[] data);

}
