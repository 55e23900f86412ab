package com.valrebex.networking2

/**
 * The interaction for adding a subfolder to a folder.
 */
class AddSubfolderInteraction
