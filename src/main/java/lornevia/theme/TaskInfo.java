/*
 * Plain holder of a URL, a file name and a file path.
 */
package lornevia.theme;

class TaskInfo {
    public String url;
    public String fileName;
    public String filePath;
}
