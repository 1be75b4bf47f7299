/*
 * Names the asset slots an ad can carry; AdItemMap stores assets under these exact names, so each
 * constant must match an uppercased JSON asset key.
 */
package lornevia.theme;

public enum AdField
{
    INFO,
    APP_NAME,
    APP_DESCRIPTION,
    TAG,
    TITLE1,
    DESC1,
    TITLE2,
    DESC2,
    TITLE3,
    DESC3,
    TITLE4,
    DESC4,
    CALL_TO_ACTION,
    IMAGE1,
    IMAGE2,
    IMAGE3,
    IMAGE4,
    IMAGE5,
    IMAGE6,
    IMAGE7,
    IMAGE8,
    BRANDCARD,
    ACTION_BUTTON,
    ENDCARD1,
    ENDCARD2,
    ENDCARD3,
    COVER,
    ICON,
    ICON1,
    ICON2,
    ICON3,
    ICON4,
    MAIN_IMAGE,
    CUSTOMCARD,
    VPAID,
    AD_PARAM,
    VIDEO
}
