// Stand-in for LogSender of the com.logging.core library (no registry serves it):
// the SDK only holds it as a type.
package com.logging.core;

public interface LogSender {
}
