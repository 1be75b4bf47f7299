/*
 * Marker bound in the registry to HandlerWorker; it is not a singleton type, so each lookup builds
 * a new worker.
 */
package lornevia.theme;

public interface HandlerComponent extends Component {

}
