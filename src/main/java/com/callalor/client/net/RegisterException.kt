package com.callalor.client.net

/**
 * Carries a machine-readable errorCode alongside the human-readable message.
 */
class RegisterException(val errorCode: String, message: String) : Exception(message)
