/*
 * Marker: a component interface that extends this gets one cached instance per implementation
 * instead of a new one per lookup.
 */
package lornevia.theme;

public interface ComponentSingleton extends Component {

}
