package lornevia.theme;

/**
 * ClassName: OrganicTypeProvider Description: 自然流量Provider
 */
public interface OrganicTypeProvider {
  /**
   * Reports the current organic state. UNKNOW covers the case where it could not be determined.
   */
  OrganicType getOrganicType();

}
