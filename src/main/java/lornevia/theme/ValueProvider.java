/*
 * Animation whose end value is read from the owner's elevation field each time it is requested.
 */
package lornevia.theme;

class ValueProvider extends FloatAnimation {

    final ElevationHolder owner;

    ValueProvider(ElevationHolder owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    protected float getEndValue() {
        return owner.elevation;
    }
}
