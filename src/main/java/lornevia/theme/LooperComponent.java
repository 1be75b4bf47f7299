/*
 * Marker bound to LooperWorker; as a non-singleton type, each lookup yields a new worker.
 */
package lornevia.theme;

public interface LooperComponent extends Component {

}
