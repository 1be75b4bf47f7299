/*
 * Marker bound to QueueWorker; each lookup yields a new worker because it is not a singleton type.
 */
package lornevia.theme;

public interface QueueComponent extends Component {

}
