/*
 * Extends ArrayList so that changes made through add, addAll, remove, removeAt, set and move are
 * reported to registered ChangeListener objects. Each override calls the ArrayList method first,
 * having read the size or emptiness beforehand, then passes a callback to notifyListeners, which
 * copies the listener set and hands the calls to TaskScheduler.now. onNotEmpty follows an
 * insertion into an empty list, and onEmpty follows a removal that leaves it empty.
 * addWithoutNotify and notifyAllData let a caller fill the list silently and then send one
 * onDataChanged.
 */
package com.ixtafen.notifier

open class NotifyList : ArrayList<Any?>() {

    /**
     * Being a HashSet, a listener added twice is stored once and called once per change.
     */
    private val listeners = HashSet<ChangeListener>()

    // Dispatches to a snapshot of the listeners, skipping any removed before the task runs.
    private fun notifyListeners(call: ChangeListener.() -> Unit) {
        if (listeners.isEmpty()) return
        val set = HashSet<ChangeListener>()
        set.addAll(listeners)
        TaskScheduler.now {
            set.forEach {
                if (listeners.contains(it)) {
                    (it as ChangeListener).call()
                }
            }
        }
    }

    override fun add(element: Any?): Boolean {
        // Read before super.add, so adding to an empty list gives onItemInserted(0, element)
        // followed by onNotEmpty.
        val empty = this.isEmpty()
        val oldSize = this.size
        return super.add(element).apply {
            notifyListeners {
                onItemInserted(oldSize, element)
                if (empty) onNotEmpty()
            }
        }
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        // An empty collection returns false at once, so no listener is told.
        if (elements.isEmpty()) return false
        val empty = this.isEmpty()
        val oldSize = this.size
        return super.addAll(elements).apply {
            if (this) {
                notifyListeners {
                    // Only the start index and count are reported: appending three items to a
                    // two-item list gives onItemsInserted(2, 3).
                    onItemsInserted(oldSize, elements.size)
                    if (empty) onNotEmpty()
                }
            }
        }
    }

    open fun addListener(listener: ChangeListener) {
        listeners.add(listener)
    }

    fun addWithoutNotify(element: Any?) {
        // Goes straight to ArrayList's add, so no listener hears of it; any exception is caught
        // and dropped.
        try {
            super.add(element)
        } catch (e: Exception) {
        }
    }

    fun hasListener(listener: ChangeListener): Boolean {
        return listeners.contains(listener)
    }

    protected fun hasListeners(): Boolean {
        return listeners.isNotEmpty()
    }

    fun move(from: Int, to: Int, element: Any? = null) {
        if (from == to) return
        // ArrayList's own removeAt and add tell no listener, so listeners receive only the move.
        // A given element takes the place of the moved one.
        val removeElement = super.removeAt(from)
        super.add(to, element ?: removeElement)
        notifyListeners { onItemMoved(from, to) }
    }

    fun notifyAllData() {
        notifyListeners {
            onDataChanged()
        }
    }

    override fun remove(element: Any?): Boolean {
        // Found before removal, so onItemRemoved reports the position of the first equal element.
        val index = super.indexOf(element)
        return if (index >= 0) {
            super.remove(element).apply {
                if (this) {
                    notifyListeners {
                        onItemRemoved(index)
                        // The qualified this is needed because inside the callback this is the
                        // ChangeListener.
                        if (this@NotifyList.isEmpty()) onEmpty()
                    }
                }
            }
        } else {
            false
        }
    }

    override fun removeAt(index: Int): Any? {
        // An out-of-range index makes ArrayList throw before any listener is scheduled.
        return super.removeAt(index).apply {
            notifyListeners {
                onItemRemoved(index)
                if (this@NotifyList.isEmpty()) onEmpty()
            }
        }
    }

    open fun removeListener(listener: ChangeListener) {
        listeners.remove(listener)
    }

    // The same instance is not stored again, but listeners are still notified.
    override fun set(index: Int, element: Any?): Any? {
        val empty = this.isEmpty()
        return (if (get(index) === element) element else super.set(index, element)).also {
            notifyListeners {
                onItemChanged(index, element)
                if (empty) onNotEmpty()
            }
        }
    }

    override fun add(index: Int, element: Any?) {
        val empty = this.isEmpty()
        super.add(index, element)
        notifyListeners {
            onItemInserted(index, element)
            if (empty) onNotEmpty()
        }
    }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean {
        if (elements.isEmpty()) return false
        val empty = this.isEmpty()
        return super.addAll(index, elements).apply {
            if (this) {
                notifyListeners {
                    // Inserting two items at index 1 gives onItemsInserted(1, 2).
                    onItemsInserted(index, elements.size)
                    if (empty) onNotEmpty()
                }
            }
        }
    }

    override val size: Int
        get() = super.size
}
