package lornevia.theme;

/**
 * ClassName: OrganicType Description: 自然流量的几种枚举 1.当前用户为自然流量用户 2.当前用户不是自然流量用户 3.当前是否是自然流量未知（异常）
 */
public enum OrganicType {
  /**
   * ORGANIC_NONE means non-organic, ORGANIC means organic, and UNKNOW means detection failed.
   */
  ORGANIC_NONE, ORGANIC, UNKNOW
}
