/*
 * Keeps one process-wide registry of objects, each under a string key that is normally a class's
 * full name, and hands them out on request. Each entry is an IocItem holding the key, an optional
 * ready object and the concrete class. Registering a Class rather than an object stores no object,
 * so the first get builds one through the no-argument constructor and keeps it. add refuses a key
 * that is already present, while set overwrites it. reset drops only the built object, so the next
 * get makes a fresh one, and getInstance creates the shared container on first use.
 */
package com.fenvilix.common.ioc;

import java.util.Vector;

public class Ioc {
	private static Ioc instance;
	
	/**
	 * Entries are IocItem objects. Lookups rely on IocItem.equals comparing names only, so indexOf
	 * finds an entry from a probe item that carries just the key.
	 */
	private Vector items;
	
	private Ioc() {
		super();
		this.items = new Vector();
	}
	
	public void add(Object instance) {
                if (instance == null) {
                    return;
                }
                // A Class argument is keyed by its own name and registered for lazy creation. Any
                // other object is keyed by its runtime class, so an ArrayList instance is stored
                // under java.util.ArrayList.
                if (instance instanceof Class) {
                    this.add((Class)instance, instance);
                } else {
                    this.add(instance.getClass(), instance);
                }
	}
	
	public void add(Class name, Object instance) {
		this.add(name.getName(), instance);
	}
	
	public synchronized void add(String name, Object instance) {
                Class n;
                Object inst = null;
                if (instance instanceof Class) {
                    n = (Class) instance;
                } else {
                    n = instance.getClass();
                    inst = instance;
                }
                // Interfaces are rejected because no instance could later be created from them.
                if (n.isInterface()) {
                    throw new IocException(IocException.InterfaceError);
                }
		IocItem item = new IocItem(name, inst, n);
		if (this.items.indexOf(item) != -1) {
			throw new IocException(IocException.AlreadyExistsError);
		}
		this.items.addElement(item);
	}
	
	public void set(Object instance) {
                if (instance == null) {
                    return;
                }
                if (instance instanceof Class) {
                    this.set((Class)instance, instance);
                } else {
                    this.set(instance.getClass(), instance);
                }
	}
	
	public void set(Class name, Object instance) {
		this.set(name.getName(), instance);
	}
	
	public synchronized void set(String name, Object instance) {
                Class n;
                Object inst = null;
                if (instance instanceof Class) {
                    n = (Class) instance;
                } else {
                    n = instance.getClass();
                    inst = instance;
                }
                if (n.isInterface()) {
                    throw new IocException(IocException.InterfaceError);
                }
		IocItem item = new IocItem(name, inst, n);
		int index = this.items.indexOf(item);
		if (index == -1) {
			this.items.addElement(item);
		} else {
			this.items.set(index, item);
		}
	}

	
	public Object get(Class name) {
		return this.get(name.getName());
	}
	
	public synchronized Object get(String name) {
                Class type = null;
		int index = this.items.indexOf(new IocItem(name, null, type));
		// An unknown key throws an IocException with the NotFound message instead of returning
		// null.
		if (index == -1) {
			throw new IocException(IocException.NotFound);
		}
		IocItem item = (IocItem) this.items.elementAt(index);
		return item.getObject();
	}

	public boolean exists(Class name) {
		return this.exists(name.getName());
	}
	
	public boolean exists(String name) {
                Class type = null;
		int index = this.items.indexOf(new IocItem(name, null, type));
		if (index != -1) {
			IocItem item = (IocItem) this.items.elementAt(index);
			// True only once an object is held. A class registered lazily and not yet fetched
			// reports false, even though get would succeed for it.
			return item.exists();
		}
		return false;
	}
	
	public void remove(Class name) {
		this.remove(name.getName());
	}

	public synchronized void remove(String name) {
                Class type = null;
		IocItem item = new IocItem(name, null, type);
		int index = this.items.indexOf(item);
		if (index != -1) {
			this.items.remove(index);
		}
	}

	public void reset(Class name) {
		this.reset(name.getName());
	}

	public synchronized void reset(String name) {
                Class type = null;
		IocItem item = new IocItem(name, null, type);
		int index = this.items.indexOf(item);
		if (index != -1) {
			IocItem current = (IocItem) this.items.get(index);
			current.resetObject();
		}
	}

	public void clear() {
		this.items.clear();
	}
	
	public static synchronized Ioc getInstance() {
		if (Ioc.instance == null) {
			Ioc.instance = new Ioc();
		}
		return Ioc.instance;
	}
}
