package app.permissions;

/**
 * Bus event naming a permission whose state may have changed; each PermissionHandler refreshes
 * only when this name equals its own permission.
 */
public class PermissionChangedNotification {
    private String permission;

    public PermissionChangedNotification(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return  permission;
    }

    @Override
    public String toString() {
        return "PermissionChangedNotification, permission: "+ permission;
    }
}
