package com.valrebex.networking2

/**
 * The "Permission Action" permissions of a [PermissionPolicy].
 */
class PermissionActions
