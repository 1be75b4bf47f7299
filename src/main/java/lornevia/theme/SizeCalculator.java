/*
 * Animates toward the owner's base size plus its size offset, read each time the end value is
 * requested.
 */
package lornevia.theme;

class SizeCalculator extends FloatAnimation {

    final FloatingActionButtonImpl owner;

    SizeCalculator(FloatingActionButtonImpl impl) {
        super(impl);
        owner = impl;
    }

    @Override
    protected float getEndValue() {
        return owner.baseSize + owner.sizeOffset;
    }
}
