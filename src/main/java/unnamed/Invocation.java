/*
 * Records one call: its descriptor, receiver, owner and arguments. Its text form is whatever the
 * descriptor renders. DescriptorImpl keeps only the name and return type and renders them as
 * name(returnType) through a MethodKey.
 */
package unnamed;

public class Invocation implements InvocationPoint {
    public InvocationPoint.Descriptor descriptor;
    public Object owner;
    public Object receiver;
    public Object[] args;

    public static class DescriptorImpl implements InvocationPoint.Descriptor {
    	public String name;
        public Describable returnType;

		public DescriptorImpl(int id, String name, Describable returnType, CodeLocation location) {
            this.name = name;
			this.returnType = returnType;
        }

        public String getName() {
			return name;
        }

		public Describable getReturnType() {
			return returnType;
        }

		public String describe(MethodKey key) {
			// getReturnType must return a DescribableImpl, or the cast throws ClassCastException.
			return new StringBuffer().append(key.formatName(getName())).append("(").append(((DescribableImpl) getReturnType()).formatWithCache(key)).append(")").toString();
        }

		@Override
		public final String toString() {
			// Uses MethodKey.DEFAULT, so Invocation.toString shows this same text for a
			// DescriptorImpl.
			return describe(MethodKey.DEFAULT);
        }
    }

	public Invocation(InvocationPoint.Descriptor descriptor, Object receiver, Object owner, Object[] args) {
        this.descriptor = descriptor;
        this.receiver = receiver;
        this.owner = owner;
        this.args = args;
    }

    @Override
    public Object getOwner() {
		return owner;
    }

    @Override
    public final String toString() {
		return descriptor.toString();
    }
}
