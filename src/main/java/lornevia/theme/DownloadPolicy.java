/*
 * Contract that reports roaming state and the maximum byte and duration limits for downloads.
 */
package lornevia.theme;

interface DownloadPolicy {
    // 是否是漫游
    boolean isRoaming();

    //限制最大字节
    Long getMaxBytes();

    // 限制最大的时长
    Long getMaxDuration();
}
