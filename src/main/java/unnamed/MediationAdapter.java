/*
 * Deprecated contract for an adapter: a destroy hook plus the classes of its two parameter types,
 * with server parameters bounded by ServerParameters.
 */
package unnamed;

@Deprecated
public abstract interface MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends ServerParameters>
{
  public abstract void destroy();
  
  public abstract Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();
  
  public abstract Class<SERVER_PARAMETERS> getServerParametersType();
}
