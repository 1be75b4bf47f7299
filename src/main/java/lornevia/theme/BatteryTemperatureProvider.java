package lornevia.theme;

import com.dl.shell.scenerydispatcher.trigger.BatteryInfoReceiver;

/**
 * Scene values from the last battery broadcast: the temperature in degrees Celsius as the primary
 * value; there is no secondary value.
 */
public class BatteryTemperatureProvider implements SceneValueProvider {
    private double temperature;

    @Override
    public void refresh() {
        temperature = BatteryInfoReceiver.getTemperature();
    }

    @Override
    public double getPrimaryValue() {
        return temperature;
    }

    @Override
    public double getSecondaryValue() {
        return 0;
    }
}
