package com.valrebex.networking2

/**
 * A user.
 */
class User
