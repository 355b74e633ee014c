// Stand-in for the accessor interface Realm's code generator makes for RealmFeeling.
package io.realm;

public interface com_lorviza_msu50acts_models_feeling_RealmFeelingRealmProxyInterface {
    String realmGet$code();
    void realmSet$code(String code);
    String realmGet$emoji();
    void realmSet$emoji(String emoji);
    String realmGet$name();
    void realmSet$name(String name);
    int realmGet$sortOrder();
    void realmSet$sortOrder(int sortOrder);
}
