/*
 * Marker bound to TimerController; as a non-singleton type, every lookup yields a new controller.
 */
package lornevia.theme;

public interface TimerComponent extends Component {

}
