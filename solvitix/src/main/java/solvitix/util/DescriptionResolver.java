package solvitix.util;

/**
 * Describes an item for the user: type "object" with an id or a raw key, type "function" with a
 * full function name. Returns null for an unknown type.
 */
public interface DescriptionResolver {
    /**
     * Callers must handle null, because only "object" and "function" are described.
     */
    String describe(String type, Object data);
}
