/*
 * Maps item type keys to four grammatical forms of their display name, selected by the index
 * constants below.
 */
package solvitix.util;

import java.util.HashMap;

public class Names
{
    /**
     * Indexes into each form array: 0 is the single form, 1 the accusative, 2 the plural, 3 the
     * second plural. The fields are not final.
     */
    public static int SINGLE  = 0;
    /**
     * The indices are derived in sequence from SINGLE, so with SINGLE at 0 they are 1, 2 and 3.
     */
    public static int ACCUSATIVE = SINGLE + 1;
    public static int PLURAL  = ACCUSATIVE + 1;
    public static int PLURAL_2  = PLURAL + 1;
    
    /**
     * The keys are plain type strings such as "pages" or "mime types"; getItemName looks them up
     * with equals.
     */
    private static final HashMap names = new HashMap (31);
    
    static
    {
        names.put ("types", new String[] { 
            "katalog",
            "katalog",
            "katalogi",
            "katalogów"
        });
        
        names.put ("objects", new String[] { 
            "obiekt",
            "obiekt",
            "obiekty",
            "obiektów"
        });
        
        names.put ("pages", new String[] { 
            "strona",
            "stronę",
            "strony",
            "stron"
        });
        
        names.put ("mime types", new String[] { 
            "typ źródła",
            "typ źródła",
            "typy źródeł",
            "typów źródeł"
        });
        
        names.put ("media", new String[] { 
            "media",
            "media",
            "media",
            "mediów"
        });
        
        names.put ("privs", new String[] {
            "przywilej",
            "przywilej",
            "przywileje",
            "przywilejów"
        });
        
        names.put ("roles", new String[] {
            "rola",
            "rolę",
            "role",
            "ról"
        });
        
        names.put ("users", new String[] {
            "użytkownik",
            "użytkownika",
            "użytkownicy",
            "użytkowników"
        });
        
        names.put ("tasks", new String[] {
            "zadanie",
            "zadanie",
            "zadania",
            "zadań"
        });
    }
    
    public static String getItemName (Object type, int form)
    {
        // The bounds come from the current values of the non-final index fields. With the
        // defaults, only 0 to 3 pass, which matches the four entries of every array.
        if (form < SINGLE || form > PLURAL_2) throw new IllegalArgumentException ("Bad form");
        
        String[] forms = (String[]) names.get (type);
        
        // An unknown type is an error, not a fallback, so each type shown in the interface needs
        // an entry in the static block.
        if (forms == null) throw new IllegalArgumentException ("No name data for : " + type);
        
        // For example, getItemName("roles", PLURAL) returns the third entry of the "roles" array.
        return forms [form];        
    }
}
