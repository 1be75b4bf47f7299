/*
 * Names the three kinds of ad media: video, image and web content.
 */
package lornevia.theme;

public enum AdMediaType
{
    VIDEO,
    IMAGE,
    WEBVIEW
}
