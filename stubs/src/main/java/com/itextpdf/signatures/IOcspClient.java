// Replaces com.itextpdf.signatures.IOcspClient of iText 7 (AGPL, not used): only the type of the
// OCSP argument of signDetached, which the seal service always leaves null.
package com.itextpdf.signatures;

public interface IOcspClient {
}
