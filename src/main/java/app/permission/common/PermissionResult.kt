package app.permission.common

/** The answer to a permission request: granted when every permission asked for was granted. */
class PermissionResult(val isGranted: Boolean)
