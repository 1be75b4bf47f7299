/*
 * Empty package-private class with no members.
 */
package lornevia.theme;

class SceneDataLoaderStub {

}
