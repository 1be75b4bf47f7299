/*
 * Fixes FloatAnimation's end value at 0.0 and keeps the owner passed to its superclass.
 */
package lornevia.theme;

class ZeroDelegate extends FloatAnimation {

  final fi owner;

  ZeroDelegate(fi owner) {
    super(owner);
    this.owner = owner;
  }

  @Override
  protected float getEndValue() {
    return 0.0F;
  }


}
