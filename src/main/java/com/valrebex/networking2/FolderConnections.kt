package com.valrebex.networking2

/**
 * The connections of a folder.
 */
class FolderConnections
