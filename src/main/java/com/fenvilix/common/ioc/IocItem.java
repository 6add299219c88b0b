/*
 * One container entry: a key, a possibly absent object, and the class used to create that object
 * on demand, with equality decided by the key alone.
 */
package com.fenvilix.common.ioc;

public class IocItem {
	private String name;
	
	private Object object;
	
        private Class type;
	
	public IocItem(String name, Object object, Class type) {
		super();
		this.name = name;
		this.object = object;
                this.type = type;
	}
	
	public String getName() {
		return this.name;
	}
	
        public boolean exists() {
            return this.object != null;
        }
	
	public Object getObject() {
            // Builds and caches an instance on first access. A null type leaves the result null,
            // as with the probe items the container builds for lookups. Reflection failures, for
            // example on an abstract class or an inaccessible constructor, are rethrown as an
            // IocException with the CreationError message.
            if (this.object == null && this.type != null) {
                try {
                    this.object = this.type.newInstance();
                } catch (IllegalAccessException ex) {
                    throw new IocException(IocException.CreationError, ex);
                } catch (InstantiationException ex) {
                    throw new IocException(IocException.CreationError, ex);
                }
            }
            return this.object;
	}
        
        public void resetObject() {
            this.object = null;
        }
	
	// hashCode() and equals() depend on the name only
	
	@Override
	public int hashCode() {
		return 21 + ((name == null) ? 0 : name.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IocItem other = (IocItem) obj;
		if (getName() == null) {
			if (other.getName() != null)
				return false;
		} else if (!getName().equals(other.getName()))
			return false;
		return true;
	}

}
