package lornevia.theme;

/**
 * One step of a block cipher that turns an input block into an output block.
 */
interface BlockTransform {
    void substitute(byte[] in, byte[] out);
}
