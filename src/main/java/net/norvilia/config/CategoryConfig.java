/*
 * Default category id and name, on top of the REST settings.
 */
package net.norvilia.config;

public interface CategoryConfig extends RestConfigs
{
    String getDefaultCategoryId();
    String getDefaultCategoryName();
}
