package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

public final class CertificateChainCleaner {

    /** Returns true if {@code issuer} is the issuer of {@code subject} and signed it. */
    public static boolean isIssuerOf(X509Certificate issuer, X509Certificate subject) {
        if (!issuer.getSubjectX500Principal().equals(subject.getIssuerX500Principal())) {
            return false;
        }
        // verify throws on a signature mismatch, and any GeneralSecurityException means "not the
        // issuer".
        try {
            subject.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException ignored) {
        }
        return false;
    }

    /**
     * The chain must hold at least one certificate; an empty array throws. Certificates after the
     * first break in issuer links are dropped.
     */
    public static X509Certificate[] cleanCertificateChain(X509Certificate[] chain, dM finder) throws CertificateException {
        // Prune the cert chain at the first certificate that isn't the issuer of the one before it.
        boolean verifiedToRoot = false;
        X509Certificate signedPart = chain[0];

        LinkedList<X509Certificate> out = new LinkedList<X509Certificate>();
        // The non-short-circuit | runs finder.d on every certificate reached, even after the flag
        // is set.
        verifiedToRoot = verifiedToRoot | finder.d(signedPart);
        out.add(signedPart);

        int i = 1;
        for (; i < chain.length; i++) {
            // finder.d runs only on certificates kept in the chain, so the one that breaks it
            // can't mark the chain trusted.
            if (isIssuerOf(chain[i], chain[i - 1])) {
                verifiedToRoot = verifiedToRoot | finder.d(chain[i]);
                out.add(chain[i]);
            } else {
                break;
            }
        }

        // Append the trust anchor for the last kept certificate, if there is one.
        X509Certificate foundAnchor = finder.a(chain[i - 1]);
        if (foundAnchor != null) {
            out.add(foundAnchor);
            verifiedToRoot = true;
        }

        // Unless some check set the flag, the whole chain is rejected with CertificateException.
        if (verifiedToRoot) {
            return out.toArray(new X509Certificate[out.size()]);
        }
        throw new CertificateException("Didn't find a trust anchor in chain cleanup!");
    }
}
