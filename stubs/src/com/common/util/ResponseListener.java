// Stand-in for ResponseListener of the com.common.util library (no registry serves it):
// the SDK only holds it as a type.
package com.common.util;

public interface ResponseListener {
}
