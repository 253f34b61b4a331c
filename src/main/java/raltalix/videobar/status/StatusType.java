/*
 * Three kinds of status media; MediaUtils.getMediaType maps file extensions to them.
 */
package raltalix.videobar.status;

public enum StatusType {
    TYPE_IMAGE,
    TYPE_ANIMATION,
    TYPE_VIDEO
}
