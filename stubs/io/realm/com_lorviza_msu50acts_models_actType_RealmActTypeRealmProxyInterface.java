// Stand-in for the accessor interface Realm's code generator makes for RealmActType.
package io.realm;

public interface com_lorviza_msu50acts_models_actType_RealmActTypeRealmProxyInterface {
    String realmGet$code();
    void realmSet$code(String code);
    String realmGet$color();
    void realmSet$color(String color);
    String realmGet$name();
    void realmSet$name(String name);
    int realmGet$sortOrder();
    void realmSet$sortOrder(int sortOrder);
    String realmGet$desc();
    void realmSet$desc(String desc);
    String realmGet$whyItsImportant();
    void realmSet$whyItsImportant(String whyItsImportant);
    String realmGet$photoUrl();
    void realmSet$photoUrl(String photoUrl);
    String realmGet$photoId();
    void realmSet$photoId(String photoId);
}
