/*
 * A single shared key that feeds no bytes into the message digest, so mixing it in leaves the
 * digest state unchanged.
 */
package unnamed;

import java.security.MessageDigest;

public final class EmptySignature
  implements s8
{
  public static final EmptySignature EMPTY_KEY = new EmptySignature();
  
  public static EmptySignature getInstance()
  {
    return EMPTY_KEY;
  }
  
  @Override
  public void a(MessageDigest messageDigest) {}
  
  @Override
  public String toString()
  {
    return "EmptySignature";
  }
}
