package velverex

/** Marks the screen that hosts a running meeting (the meeting tabs). */
interface VelveRexListener
