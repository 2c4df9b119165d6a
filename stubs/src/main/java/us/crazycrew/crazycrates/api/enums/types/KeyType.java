// Stand-in for CrazyCrates' KeyType.
package us.crazycrew.crazycrates.api.enums.types;

public enum KeyType {
    virtual_key, physical_key
}
