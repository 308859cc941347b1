/*
 * Supplies the localized texts for item actions by looking up keys made from a prefix plus a fixed
 * suffix.
 */
package solvitix.util;

import palio.application.util.ActionLocale;

public class DefaultActionLocale implements ActionLocale
{
    private final String prefix;

    public DefaultActionLocale (String prefix)
    {
        this.prefix = prefix;
    }

    public String confirmItemDeletion (String name)
    {
        // With prefix "versions", this looks up "versions.confirm-delete" and substitutes the item
        // name as its first parameter.
        return Language.getText (prefix + ".confirm-delete", name);
    }

    public String confirmItemsDeletion ()
    {
        return Language.getText (prefix + ".confirm-many-delete");
    }

    public String creation ()
    {
        return Language.getText (prefix + ".creation");
    }

    public String edition ()
    {
        return Language.getText (prefix + ".edition");
    }

    public String deletion ()
    {
        return Language.getText (prefix + ".deletion");
    }
}
