/*
 * Flashes an encoded message on the device torch. A background coroutine runs a state machine that
 * takes one step per delayMs tick. The message is encoded once in the constructor. play resets the
 * position, opens a TorchController and starts the loop, and stop cancels the loop and darkens the
 * torch. The caller's thread and the loop share state, index and job. play throws while a job
 * exists. onDone fires only when the message ends on its own, that is, without repeat or with an
 * empty message.
 */
package app.sos.flash

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SosEmitter(msg: String, private val repeat: Boolean, private val delayMs: Int, context: Context) {
    /**
     * Ti is a dot's single lit tick and Taah1 to Taah3 are a dash's lit ticks. SpaceIn follows
     * every mark. Space6 down to Space2 count extra dark ticks for gaps.
     */
    enum class SosState {
        Start, Ti, Taah1, Taah2, Taah3, SpaceIn, Space6, Space5, Space4, Space3, Space2, SpaceOut, End
    }

    private val symbols = MorseEncoder.encode(msg).toCharArray()
    private lateinit var flashLight: TorchController
    private val appContext = context.applicationContext
    private var state = SosState.Start
    private var index = 0
    private var job: Job? = null

    /**
     * Both light helpers do nothing once the job is cancelled or null, so a tick still running
     * after stop cannot relight the torch.
     */
    private fun lightOff() {
        if (job?.isCancelled == false)
            flashLight.setTorch(false)
    }

    private fun lightOn() {
        if (job?.isCancelled == false)
            flashLight.setTorch(true)
    }

    fun stop() {
        // When nothing is playing, only job is cleared, so flashLight is never read before play
        // has assigned it.
        if (job != null) {
            job?.cancel()
            // turnOff only blocks later ticks, so a lit torch is switched off first. The lock keeps a
            // running tick from lighting it between the two calls.
            synchronized(flashLight) {
                flashLight.setTorch(false)
                flashLight.turnOff()
            }
        }

        job = null
    }

    @Throws(TorchController.TorchException::class)
    fun play(onDone: () -> Unit) {
        if (job != null)
            throw IllegalStateException("Already playing")
        // Every play starts the message from its beginning.
        state = SosState.Start
        index = 0

        // If create throws, job is still null, so play can be tried again.
        flashLight = TorchController.create(appContext)

        job = GlobalScope.launch(Dispatchers.Default) {
            while (true) {
                if (!isActive)
                    break

                // The delay comes before each step, so the first mark lights one tick after play
                // starts.
                delay(delayMs.toLong())
                // Advance the Morse state machine by one step per tick
                when (state) {
                    SosState.Start -> {
                        // An empty message moves straight to End on the first tick, and End then
                        // finishes even when repeat is set.
                        if (index >= symbols.size) {
                            state = SosState.End
                        } else {
                            val c = symbols[index++]
                            // The first symbol must be a mark; any other character throws.
                            when (c) {
                                '.' -> {
                                    state = SosState.Ti
                                    lightOn()
                                }
                                '-' -> {
                                    state = SosState.Taah1
                                    lightOn()
                                }
                                else -> throw Error("BUG char='$c'")
                            }
                        }
                    }
                    SosState.Ti,
                    SosState.Taah3 -> {
                        state = SosState.SpaceIn
                        lightOff()
                    }
                    // The tick that read the dash plus Taah1 and Taah2 keeps the torch lit for 3
                    // ticks against a dot's 1. Taah3's tick turns it off.
                    SosState.Taah1 -> {
                        state = SosState.Taah2
                        lightOn()
                    }
                    SosState.Taah2 -> {
                        state = SosState.Taah3
                        lightOn()
                    }
                    // SpaceIn comes one dark tick after a mark ended, so a following mark leaves a
                    // 1-tick gap.
                    SosState.SpaceIn -> {
                        if (index >= symbols.size) {
                            state = SosState.End
                            lightOff()
                        } else {
                            val c = symbols[index++]
                            when (c) {
                                '.' -> {
                                    state = SosState.Ti
                                    lightOn()
                                }
                                '-' -> {
                                    state = SosState.Taah1
                                    lightOn()
                                }
                                ' ' -> {
                                    // A letter gap is dark for 3 ticks: the mark's own off tick,
                                    // this tick, and Space2. SpaceOut then lights the next mark.
                                    state = SosState.Space2
                                    lightOff()
                                }
                                '/' -> {
                                    // A word gap passes through Space6 down to Space2, giving 7
                                    // dark ticks counting the mark's off tick and this one.
                                    state = SosState.Space6
                                    lightOff()
                                }
                                else -> throw Error("BUG")
                            }
                        }
                    }
                    SosState.Space6 -> {
                        state = SosState.Space5
                        lightOff()

                    }
                    SosState.Space5 -> {
                        state = SosState.Space4
                        lightOff()
                    }
                    SosState.Space4 -> {
                        state = SosState.Space3
                        lightOff()
                    }
                    SosState.Space3 -> {
                        state = SosState.Space2
                        lightOff()

                    }
                    SosState.Space2 -> {
                        state = SosState.SpaceOut
                        lightOff()
                    }
                    SosState.SpaceOut -> {
                        if (index >= symbols.size) {
                            state = SosState.End
                            lightOff()
                        } else {
                            val c = symbols[index++]
                            // SpaceOut ends a gap, so the next symbol must be a mark; a second
                            // space or '/' throws.
                            when (c) {
                                '.' -> {
                                    state = SosState.Ti
                                    lightOn()
                                }
                                '-' -> {
                                    state = SosState.Taah1
                                    lightOn()
                                }
                                else -> throw Error("BUG char='$c'")
                            }
                        }
                    }
                    SosState.End -> {
                        if (!repeat || symbols.isEmpty()) {
                            // stop() cancels this coroutine's own job, and break avoids the next
                            // delay. onDone runs on a Dispatchers.Default thread.
                            stop()
                            onDone()
                            break
                        } else {
                            index = 0
                            // Counting the last mark's off tick, the SpaceIn tick that reached End
                            // and this tick, Space5 to Space2 make 7 dark ticks before the message
                            // starts again, the same as a word gap.
                            state = SosState.Space5
                            lightOff()
                        }
                    }
                }
            }
        }
    }
}
