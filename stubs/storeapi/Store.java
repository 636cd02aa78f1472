// Stand-in for the Store interface of Huawei AGConnect's services configuration (not served),
// which app/store/PackageStore implements; nothing in the app calls a member of it.
package storeapi;

public interface Store {
}
