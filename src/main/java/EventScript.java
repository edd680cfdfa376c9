/*
 * Runs scripted event sections from a static table, one section at a time, across repeated calls
 * to execute(). Each call reads commands until one of them returns: a pause in frames, a wait for
 * input, a condition test, or the end of the section while unit tasks are still running. The
 * constructor builds a lookup by group and id, and execution starts from whatever rows are held in
 * commands, with commandIndex zero marking a fresh run. Most commands write Game fields or engine
 * key state directly, while unit movement commands are queued on one ScriptTask per unit, and
 * those tasks advance at the start of each call. The header flag of each section is changed by
 * commands, restored by reset(), and saved or loaded as one int per section.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The section table, the lookup table and the flag snapshot are static and shared. Constructing
 * another instance rebuilds the lookup and the snapshot from the table as it stands at that
 * moment.
 */
public final class EventScript
{

    // 3D array: [section_index][row][column]
    // row 0 = header: [group, id, state flag]
    // row 1+ = commands: [opcode, args...]
    public static int[][][] script = {
			{ { 0, 98, 0 },
				{ 10, -1 }, { 4, 0 }, { 5, 1 }, { 9, 10 }, { 9, 4 }, { 3, 4, 10 }, { 10, -1 },
				{ 5, 45 }, { 6, 10, },
				{ 5, -1 }, { 5, 0 },
				{ 10, -1  }, { 9, 12 }, { 9, 6 }, { 3, 4, 12 }, { 10, -1 },
				{ 5, 45 }, { 6, 10, },
				{ 5, -1 }, { 5, 2 },
				{ 10, -1 }, { 9, 11 }, { 9, 2 }, { 3, 0, -1, 18 }, { 10, -1 },
				{ 3, 0, -1, 1 }, { 5, 45 }, { 6, 10, },
				{ 5, -1 }, { 5, 3 },
				{ 10, -1 }, { 9, 11 }, { 9, 2 }, { 3, 0, -1, 127 }, { 10, -1 },
				{ 5, 45 }, { 6, 10, },
				{ 5, -1 }, { 5, 4 },
				{ 10, -1 }, { 9, 13 }, { 9, 8 }, { 3, 4, 13 }, { 10, -1 },
				{ 5, 45 }, { 6, 10, },
				{ 5, -1 }, { 5, -1 },
				{ 10, -1 },
				{ 3, 0, -1, 1 }, { 13, -1, 150 },
				{ 3, 0, -1, 1 }, { 18, -1, 0 }, { 6, 1, }, { 4, 1, },
				{ 23, 30, 0, 19, 2, 0, -1 },
				{ 5, 5 }, { 9, 14 }, { 9, 5 }, { 3, 0, 0, 13 }, { 10, -1 },
				{ 6, 20 }, { 17, 0, },
				{ 10, -1  }, { 3, 0, -1, 1 }, { 13, -1, 150 },
				{ 3, 0, -1, 1 }, { 18, -1, 0 }, { 6, 1, }, { 4, 2, },
				{ 9, -1 }, { 10, 0 }, { 10, 7 }, { 16, 240, 450, 20, 2, 1, -1 },
				{ 5, 7 }, { 3, 3 }, { 5, -1 }, { 10, -1 },
				{ 3, 0, -1, 1 }, { 13, -1, 171 },
				{ 3, 0, -1, 1 }, { 18, -1, 0 },
				{ 5, 8 }, { 9, 0 }, { 3, 6, 1 }, { 10, -1 },
				{ 5, 45 }, { 6, 10, },
				{ 5, -1 },
				{ 10, -1 },
				{ 5, 9 }, { 9, 9 }, { 23, 39, 0, 20, 2, 1, -1 }, { 23, 99, 0, 20, 2, 2, -1 }, { 23, -61, 0, 20, 0, 3, -1 }, { 3, 0, -1, 20 }, { 10, 9 },
				{ 5, -1 }, { 3, 0, -1, 1 }, { 6, 40, }, { 17, 1, }, { 17, 2, }, { 17, 3, },
				{ 6, 20, }, { 27, 174, 1, }, { 27, 183, 1, }, { 28, 174, }, { 28, 183, },
				{ 7, 90, 0, 6, 0 },
				{ 5, 9 }, { 9, 9 }, { 23, 105, 0, 20, 2, 1, -1 }, { 23, 120, 0, 20, 2, 2, -1 }, { 23, 140, 0, 20, 2, 3, -1 }, { 3, 0, -1, 21 }, { 10, 9 },
				{ 5, -1 }, { 3, 0, -1, 1 }, { 6, 30, }, { 17, 1, }, { 17, 2, }, { 17, 3, },
				{ 5, 8 }, { 9, 0 }, { 3, 6, 0 }, { 10, -1 }, { 5, 45 }, { 6, 10, },
				{ 5, -1 },
				{ 10, -1 },
				{ 5, 9 }, { 9, 9 }, { 23, 70, 0, 20, 2, 1, -1 }, { 23, 130, 0, 20, 2, 2, -1 }, { 23, 160, 0, 20, 2, 3, -1 }, { 3, 0, -1, 22 }, { 10, 9 },
				{ 5, -1 }, { 3, 0, -1, 1 }, { 6, 20, }, { 17, 1, }, { 17, 2, }, { 17, 3, },
				{ 3, 0, -1, 1 }, { 5, 6 },
				{ 2, 0, 98 }, { 0 }
			},
			{ { 0, 99, 0 },
				{ 10, -1 },
				{ 5, -1 },
				{ 3, 0, -1, 1 }, { 18, -1, 0 }, { 6, 1 }, { 4, 3 },
				{ 23, 40, 0, 23, 2, 0, -1 },
				{ 5, 10 }, { 9, 7 }, { 3, 3 },
				{ 23, 70, 0, 19, 2, 0, -1 },
				{ 5, 11 }, { 3, 0, 0, 13 }, { 6, 20, }, { 17, 0, },
				{ 10, -1 },

				{ 5, 12 }, { 9, 15 }, { 3, 4, 15 }, { 10, -1 },
				{ 6, 10, }, { 4, 4 },
				{ 2, 0, 99 }, { 22, 1, 0 }, { 5, -1 }, { 0 } },

				{ { 1, 99, 0 },
				  { 10, -1 },
				  { 5, -1 },
				  { 3, 0, -1, 1 },
				  { 13, -1, 432 },
				  { 3, 0, -1, 1 },
				  { 18, -1, 0 },
				  { 6, 1 },
				  { 4, 6 },
				  { 24, 1 },
				  { 25, 0 },
				  { 5, 16 },
				  { 9, 0 },
				  { 3, 4, 0 },
				  { 10, 0 },
				  { 5, 15 },
				  { 9, 16 },
				  { 3, 7, 1 },
				  { 9, -1 },
				  { 10, 16 },

				  { 5, 19 },
				  { 3, 5, -3, 240, 1632, 24, 24 },
				  { 5, 21 },
				  { 3, 5, -3, 216, 1776, 24, 24 },
				  { 5, 14 },
				  { 3, 5, -3, 528, 1752, 24, 24 },
				  { 5, 17 },
				  { 3, 0, -5, 1 },
				  { 5, 18 },
				  { 10, -1 },
				  { 9, 16 }, { 3, 4, 16 }, { 4, 7 },
				  { 5, 20 }, { 2, 1, 99 }, { 0 }
			},
			{ { 1, 97, 0 }, { 10, -1 }, { 4, 5 }, { 5, 14 }, { 2, 1, 97 }, { 0 } },

			{ { 1, 96, 0 },
					{ 10, -1 },
					{ 5, 22 },
					{ 2, 1, 96 },
					{ 1, 1, 90 },
					{ 0 }
			},
			{ { 1, 95, 0 },
					{ 5, 23 },
					{ 2, 1, 95 },
					{ 1, 1, 90 },
					{ 0 }
			},
			{ { 1, 94, 1 },
					{ 5, 24 },
					{ 2, 1, 94 },
					{ 1, 1, 90 },
					{ 0 }
			},
			{ { 1, 93, 1 },
					{ 10, -1 },
					{ 5, 25 },
					{ 2, 1, 93 },
					{ 1, 1, 90 },
					{ 0 }
			},
			{ { 1, 92, 1 },
					{ 5, 26 },
					{ 2, 1, 92 },
					{ 1, 1, 90 },
					{ 1, 1, 91 },
					{ 0 }
			},
			{ { 1, 91, 0 },
					{ 5, 27 },
					{ 24, 0 },
					{ 2, 1, 91 },
					{ 1, 1, 90 },
					{ 1, 1, 109 },
					{ 0 }
			}
			,
			{ { 1, 90, 1 },
					{ 5, 20 },
					{ 2, 1, 90 },
					{ 1, 1, 91 },
					{ 1, 1, 95 },
					{ 1, 1, 100 },
					{ 0 }
			},
			{ { 1, 100, 0 },
					{ 5, 33 },
					{ 2, 1, 100 },
					{ 1, 1, 90 },
					{ 0 }
			},
			{ { 1, 101, 1 },
					{ 5, 29 },
					{ 1, 1, 90 },
					{ 1, 1, 91 },
					{ 0 }
			},
			{ { 1, 108, 0 },
					{ 1, 1, 90 },
					{ 1, 1, 91 },
					{ 1, 1, 95 },
					{ 1, 1, 100 },
					{ 1, 1, 109 },
					{ 0 }
			},
			{ { 1, 109, 0 },
					{ 5, 30 },
					{ 2, 1, 109 },
					{ 1, 1, 90 },
					{ 0 }
			},
			{ { 40, 74, 0 },
					{ 10, -1 },
					{ 4, 8 },
					{ 9, -1 },
					{ 10, 17 },
					{ 10, 18 },
					{ 6, 200 },
					{ 4, 9 },
					{ 2, 40, 74 },
					{ 22, 4, 1 },
					{ 0 } },
			{ { 4, 108, 0 },
					{ 10, -1 },
					{ 4, 10 },
					{ 25, 1 },
					{ 2, 4, 108 },
					{ 1, 4, 119 },
					{ 0 } },
			{ { 4, 109, 1 },
					{ 5, 35 },
					{ 2, 4, 109 },
					{ 1, 4, 119 },
					{ 0 } },
			{ { 4, 110, 1 },
					{ 10, -1 },
					{ 5, 31 },
					{ 2, 4, 110 },
					{ 1, 4, 119 },
					{ 0 } },
			{ { 4, 111, 1 },
					{ 5, 32 },
					{ 2, 4, 111 },
					{ 1, 4, 119 },
					{ 0 } },
			{ { 4, 112, 1 },
					{ 5, 33 },
					{ 2, 4, 112 },
					{ 1, 4, 118 },
					{ 1, 4, 119 },
					{ 0 } },
			{ { 4, 113, 0 },
					{ 10, -1 },
					{ 5, 34 },
					{ 2, 4, 113 },
					{ 1, 4, 119 },
					{ 0 } },
			{ { 4, 114, 0 },
					{ 10, -1 },
					{ 11, -1, 168 },
					{ 3, 5, -1, 696, 1032, 64, 64 },
					{ 3, 0, -1, 1 },
					{ 18, -1, 2 },
					{ 6, 1 },
					{ 26 },
					{ 23, -50, 0, 20, 0, 4, -1 },
					{ 9, 7 },
					{ 5, 36 },
					{ 3, 2, 4 },
					{ 18, -1, 0 },
					{ 6, 1 },
					{ 5, 37 },
					{ 3, 4, 7 },
					{ 10, -1 },
					{ 3, 0, -1, 1 },
					{ 5, 12 },
					{ 9, 15 },
					{ 3, 4, 15 },
					{ 5, -1 },
					{ 11, -1, 72 },
					{ 3, 0, -1, 1 },
					{ 4, 11 },
					{ 18, -1, 2 },
					{ 6, 1 },
					{ 24, 2 },
					{ 5, 38 },
					{ 9, 0 },
					{ 3, 4, 0 },
					{ 10, 0 },
					{ 5, 39 },
					{ 9, 16 },
					{ 3, 7, 1 },
					{ 5, -1 },
					{ 10, -1 },
					{ 7, -264, -312, -6, -6 },
					{ 6, 100 },
					{ 8 },
					{ 9, -1 },
					{ 5, 40 },
					{ 10, 16 },
					{ 3, 5, -4, 576, 1032, 64, 64 },
					{ 5, -1 },
					{ 9, -1 },
					{ 2, 4, 114 },
					{ 1, 4, 115 },
					{ 0 } },
			{ { 4, 118, 1 },
					{ 2, 4, 118 },
					{ 0 } },
			{ { 4, 119, 0 }, { 5, 21 }, { 2, 4, 119 }, { 0 } },
			{ { 4, 115, 1 },
					{ 10, -1 },
					{ 9, 16 },
					{ 5, 39 },
					{ 3, 7, 1 },
					{ 9, -1 },
					{ 10, 16 },
					{ 5, 40 },
					{ 3, 4, 16 },
					{ 2, 4, 115 },
					{ 0 } },
			{ { 3, 47, 0 },
					{ 10, -1 },
					{ 4, 12 },
					{ 2, 3, 47 },
					{ 5, 14 },
					{ 0 } },
			{ { 3, 48, 1 },
					{ 5, 41 },
					{ 2, 3, 48 },
					{ 1, 3, 59 },
					{ 0 } },
			{ { 3, 49, 1 },
					{ 10, -1 },
					{ 5, 42 },
					{ 2, 3, 49 },
					{ 1, 3, 58 },
					{ 1, 3, 59 },
					{ 0 } },
			{ { 3, 50, 1 },
					{ 5, 43 },
					{ 2, 3, 50 },
					{ 1, 3, 59 },
					{ 0 } },
			{ { 3, 51, 1 },
					{ 5, 44 },
					{ 2, 3, 51 },
					{ 1, 3, 58 },
					{ 1, 3, 59 },
					{ 0 } },
			{ { 3, 58, 0 },
					{ 5, 14 },
					{ 2, 3, 58 },
					{ 0 } },
			{ { 3, 59, 0 },
					{ 5, 14 },
					{ 2, 3, 59 },
					{ 0 } },
			{ { 41, 99, 0 },
					{ 10, -1 },
					{ 4, 13 },
					{ 9, -1 },
					{ 10, 17 },
					{ 10, 18 },
					{ 6, 280 },
					{ 4, 14 },
					{ 2, 41, 99 },
					{ 22, 99, 0 },
					{ 0 } } };
    /**
     * Maps [group][id] to a section's position, stored as a byte, so positions above 127 would not
     * fit. Pairs never registered read as 0 and therefore resolve to the first section.
     */
    private static byte[][] sectionIndex = null;
    /**
     * Each section's flag as it was at construction, true where it was 0; reset() writes these
     * values back.
     */
    private static boolean[] initialState = null;
    private GameEngine engine = null;
    private Renderer view = null;
    /**
     * Rows of the section being run, header included. While this is null, execute() returns at
     * once.
     */
    public int[][] commands = null;
    /**
     * Row of the last command read. Zero makes the next execute() a fresh run that clears the
     * per-run state. Waiting opcodes step it back by one so the same row is read again on the next
     * call.
     */
    public int commandIndex = 0;
    /**
     * Calls left in an opcode 6 pause. While above zero no command runs, but tasks and camera
     * panning still advance.
     */
    private int waitFrames = 0;
    /**
     * Set by opcode 4. While set, execute() returns early as long as engine.pendingInput is
     * non-null.
     */
    private boolean waitingInput = false;
    /**
     * Camera pan state from opcode 7: each call adds the step to Game.panX/panY, and the target is
     * the offset still left to cover.
     */
    private boolean moving = false;
    private int stepX = 0;
    private int stepY = 0;
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Counts visits to an opcode 3 row before its condition is first tested; set back to 0 once
     * the condition passes.
     */
    private int repeatCount = 0;
    /**
     * Unit code that condition type 4 compares against. Every condition check sets it back to -1,
     * and so do resuming after a message and opcode 10.
     */
    public int selectedUnit = -1;
    /**
     * One ScriptTask per unit id, each keeping that unit's queued actions in order.
     */
    private Vector tasks = new Vector();
    /**
     * Calls still to hold a passed type 4 condition before the script moves past it.
     */
    private int loopCount = 0;
    private int[] currentCommand = null;

    /**
     * Takes the view from the engine, snapshots the flags and builds the lookup. Because the
     * snapshot and lookup are static, a later construction replaces them for every instance.
     */
    public EventScript(GameEngine engine)
    {
        this.engine = engine;
        this.view = this.engine.view;
        initialState = new boolean[script.length];

        for (int index = 0; index < initialState.length; ++index)
        {
            boolean enabled = script[index][0][2] == 0;
            initialState[index] = enabled;
        }

        // 70 groups by 128 ids covers every header in the table. A header outside that range
        // throws ArrayIndexOutOfBoundsException here.
        sectionIndex = new byte[70][128];

        for (int index = 0; index < script.length; ++index)
        {
            // If two headers share a group and id, the later section overwrites the earlier one in
            // the lookup.
            sectionIndex[script[index][0][0]][script[index][0][1]] = (byte) index;
        }
    }

    /**
     * Each call first resumes or resets state, then advances tasks and the camera, then either
     * counts down a pause or reads commands in a loop until one returns. Opcodes that do not
     * return (such as 1, 2, 5, 7, 16 or 27) run one after another within the same call.
     */
    public final void execute()
    {
        if (this.commands == null)
        {
            return;
        }

        // A fresh run clears pause, pan, repeat, loop and selection state, so nothing from an
        // earlier section carries over.
        if (this.commandIndex == 0)
        {
            this.waitFrames = 0;
            this.waitingInput = false;
            this.moving = false;
            this.stepX = 0;
            this.stepY = 0;
            this.targetX = 0;
            this.targetY = 0;
            Game.focusUnit = -1;
            this.repeatCount = 0;
            this.selectedUnit = -1;
            this.loopCount = 0;
        }
        else if (this.waitingInput)
        {
            // Returning here also skips task updates and camera panning, so both stay frozen while
            // the message waits.
            if (this.engine.pendingInput != null)
            {
                return;
            }

            this.waitingInput = false;
            // Resuming after input puts the engine in the same busy state that opcode 10 with -1
            // sets.
            this.engine.nextState[0] = this.engine.busyState();
            this.selectedUnit = -1;
        }

        // Tasks advance before any new command is read, so an action queued in this call takes its
        // first step on the next call.
        this.updateTasks();

        // Pans the camera toward the remaining offset by the step each frame, then clamps the
        // last step. With targetX -10 and stepX -6, the first frame moves -6 and leaves -4; on the
        // next frame -4 minus -6 is above 0, so the last -4 is applied and movement stops.
        if (this.moving)
        {
            if (this.targetX < 0)
            {
                if (this.targetX - this.stepX > 0)
                {
                    Game.panX += this.targetX;
                    this.targetX = 0;
                    this.moving = false;
                }
                else
                {
                    Game.panX += this.stepX;
                    this.targetX -= this.stepX;
                }
            }
            else if (this.targetX > 0)
            {
                if (this.targetX - this.stepX < 0)
                {
                    Game.panX += this.targetX;
                    this.targetX = 0;
                    this.moving = false;
                }
                else
                {
                    Game.panX += this.stepX;
                    this.targetX -= this.stepX;
                }
            }

            // The vertical axis uses the same clamping. Either axis taking its last step clears
            // moving, which stops both axes, so a pan whose axes need different numbers of steps
            // ends when the shorter axis does.
            if (this.targetY < 0)
            {
                if (this.targetY - this.stepY > 0)
                {
                    Game.panY += this.targetY;
                    this.targetY = 0;
                    this.moving = false;
                }
                else
                {
                    Game.panY += this.stepY;
                    this.targetY -= this.stepY;
                }
            }
            else if (this.targetY > 0)
            {
                if (this.targetY - this.stepY < 0)
                {
                    Game.panY += this.targetY;
                    this.targetY = 0;
                    this.moving = false;
                }
                else
                {
                    Game.panY += this.stepY;
                    this.targetY -= this.stepY;
                }
            }
        }

        // An opcode 6 pause counts down here. {6, 10} returns at once, the next 10 calls only
        // decrement, and commands resume on the 11th call.
        if (this.waitFrames > 0)
        {
            --this.waitFrames;
        }
        else
        {
            // This loop exits only through returns, so each call runs commands until a waiting or
            // ending opcode is reached.
            while (true)
            {
                ++this.commandIndex;
                this.currentCommand = this.commands[this.commandIndex];

                switch (this.currentCommand[0])
                {
                    // End of section. While any unit task is still queued, the row is re-read on
                    // the next call, so a section only finishes after its movements do. Finishing
                    // restores the idle state, rewinds to 0 and clears Game.eventLock.
                    case 0:
                        if (!this.tasks.isEmpty())
                        {
                            --this.commandIndex;
                            return;
                        }

                        this.engine.nextState[0] = this.engine.idleState();
                        this.commandIndex = 0;
                        Game.eventLock = false;
                        return;
                    // Opcodes 1 and 2 set the header flag of the section named by group and id to
                    // 0 or 1. For example, {2, 0, 98} writes 1 into the header of group 0, id 98.
                    case 1:
                        int[][] section = findScript(this.currentCommand[1], this.currentCommand[2]);
                        section[0][2] = 0;
                        break;
                    case 2:
                        section = findScript(this.currentCommand[1], this.currentCommand[2]);
                        section[0][2] = 1;
                        break;
                    // Waits for a condition across calls. The first two visits only raise
                    // repeatCount to 2 and return, so the condition is first tested on the third
                    // call. A failed test rewinds the row and returns. When the test passes,
                    // repeatCount resets and the call ends without rewinding. A type 4 condition
                    // also sets loopCount to 10 and rewinds.
                    case 3:
                        int conditionType = this.currentCommand[1];
                        int[] conditionArgs = null;
                        if (this.currentCommand.length > 2)
                        {
                            conditionArgs = new int[this.currentCommand.length - 2];

                            for (int index = 0; index < conditionArgs.length; ++index)
                            {
                                conditionArgs[index] = this.currentCommand[index + 2];
                            }
                        }

                        // Hold after a passed type 4 test. With loopCount 10, the row is rewound
                        // on nine calls. On the tenth call loopCount reaches 0 and the call
                        // returns without rewinding, so the following call moves on.
                        if (this.loopCount > 0)
                        {
                            --this.loopCount;
                            if (this.loopCount != 0)
                            {
                                --this.commandIndex;
                                return;
                            }
                        }
                        else if (this.repeatCount > 1)
                        {
                            if (!this.checkCondition(conditionType, conditionArgs))
                            {
                                --this.commandIndex;
                                return;
                            }
                            if (this.currentCommand[1] == 4)
                            {
                                this.loopCount = 10;
                                --this.commandIndex;
                            }

                            this.repeatCount = 0;
                            return;
                        }
                        else
                        {
                            ++this.repeatCount;
                            --this.commandIndex;
                            return;
                        }
                        // Reached when loopCount drops to 0; the row is left consumed.
                        return;
                    // Opens the message whose id is the argument, stored as text, and sets the
                    // idle state. Later calls then wait in the waitingInput branch near the top
                    // until pendingInput clears.
                    case 4:
                        Game.messageOpen = true;
                        Game.messageText = this.currentCommand[1] + "";
                        this.engine.nextState[0] = this.engine.idleState();
                        this.waitingInput = true;
                        return;
                    case 5:
                        Game.showHint(this.currentCommand[1]);
                        break;
                    // Sets the pause length and ends this call. A value of 0 still ends the call,
                    // so the script resumes on the next one.
                    case 6:
                        this.waitFrames = this.currentCommand[1];
                        return;
                    // Starts a camera pan. Args 1 and 2 are the total X and Y offsets, and args 3
                    // and 4 are the per-call steps. Each step must carry the same sign as its
                    // offset for the clamping above to end the pan. Panning continues during later
                    // pauses, as in {7, ...} followed by {6, 100}.
                    case 7:
                        this.moving = true;
                        this.stepX = this.currentCommand[3];
                        this.stepY = this.currentCommand[4];
                        this.targetX = this.currentCommand[1];
                        this.targetY = this.currentCommand[2];
                        break;
                    case 8:
                        // Moves the camera focus to the player.
                        Renderer.focusOn(Game.player);
                        break;
                    // Sends a key to the engine. Argument -1 only sets the idle state. An argument
                    // n from 0 to 9 sends key code 48 + n, and 10 to 18 send the codes listed
                    // below. Each case passes n itself as the byte and the current next state.
                    // Arguments outside -1 to 18 do nothing.
                    case 9:
                        switch (this.currentCommand[1])
                        {
                            case -1:
                                this.engine.nextState[0] = this.engine.idleState();
                                break;
                            case 0:
                                this.engine.pressKey(48, (byte) 0, this.engine.nextState[0]);
                                break;
                            case 1:
                                this.engine.pressKey(49, (byte) 1, this.engine.nextState[0]);
                                break;
                            case 2:
                                this.engine.pressKey(50, (byte) 2, this.engine.nextState[0]);
                                break;
                            case 3:
                                this.engine.pressKey(51, (byte) 3, this.engine.nextState[0]);
                                break;
                            case 4:
                                this.engine.pressKey(52, (byte) 4, this.engine.nextState[0]);
                                break;
                            case 5:
                                this.engine.pressKey(53, (byte) 5, this.engine.nextState[0]);
                                break;
                            case 6:
                                this.engine.pressKey(54, (byte) 6, this.engine.nextState[0]);
                                break;
                            case 7:
                                this.engine.pressKey(55, (byte) 7, this.engine.nextState[0]);
                                break;
                            case 8:
                                this.engine.pressKey(56, (byte) 8, this.engine.nextState[0]);
                                break;
                            case 9:
                                this.engine.pressKey(57, (byte) 9, this.engine.nextState[0]);
                                break;
                            case 10:
                                this.engine.pressKey(-3, (byte) 10, this.engine.nextState[0]);
                                break;
                            case 11:
                                this.engine.pressKey(-1, (byte) 11, this.engine.nextState[0]);
                                break;
                            case 12:
                                this.engine.pressKey(-4, (byte) 12, this.engine.nextState[0]);
                                break;
                            case 13:
                                this.engine.pressKey(-2, (byte) 13, this.engine.nextState[0]);
                                break;
                            case 14:
                                this.engine.pressKey(-5, (byte) 14, this.engine.nextState[0]);
                                break;
                            case 15:
                                this.engine.pressKey(42, (byte) 15, this.engine.nextState[0]);
                                break;
                            case 16:
                                this.engine.pressKey(35, (byte) 16, this.engine.nextState[0]);
                                break;
                            case 17:
                                this.engine.pressKey(-6, (byte) 17, this.engine.nextState[0]);
                                break;
                            case 18:
                                this.engine.pressKey(-7, (byte) 18, this.engine.nextState[0]);
                        }
                        break;
                    // Uses the same key table as opcode 9, but the byte passed is -1 in every
                    // case, and argument -1 sets the busy state instead of idle. Afterwards the
                    // selection is cleared and the view flushed, whatever the argument.
                    case 10:
                        switch (this.currentCommand[1])
                        {
                            case -1:
                                this.engine.nextState[0] = this.engine.busyState();
                                break;
                            case 0:
                                this.engine.pressKey(48, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 1:
                                this.engine.pressKey(49, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 2:
                                this.engine.pressKey(50, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 3:
                                this.engine.pressKey(51, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 4:
                                this.engine.pressKey(52, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 5:
                                this.engine.pressKey(53, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 6:
                                this.engine.pressKey(54, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 7:
                                this.engine.pressKey(55, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 8:
                                this.engine.pressKey(56, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 9:
                                this.engine.pressKey(57, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 10:
                                this.engine.pressKey(-3, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 11:
                                this.engine.pressKey(-1, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 12:
                                this.engine.pressKey(-4, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 13:
                                this.engine.pressKey(-2, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 14:
                                this.engine.pressKey(-5, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 15:
                                this.engine.pressKey(42, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 16:
                                this.engine.pressKey(35, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 17:
                                this.engine.pressKey(-6, (byte) -1, this.engine.nextState[0]);
                                break;
                            case 18:
                                this.engine.pressKey(-7, (byte) -1, this.engine.nextState[0]);
                        }

                        this.selectedUnit = -1;
                        this.view.flush();
                        break;
                    // Unit actions are queued on that unit's ScriptTask instead of being run here,
                    // so the script continues within the same call. Opcode 0 later waits until
                    // every queued action has finished.
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 18:
                        this.addTask(this.currentCommand);
                        break;
                    // Spawns at coordinates args 1 and 2 with type arg 3, passing arg 5 as the
                    // slot. It then reads unitSlots for arg 5 to set that unit's stance to arg 6.
                    case 16:
                        Game.spawnUnit(this.currentCommand[1], this.currentCommand[2], (short) this.currentCommand[3], (byte) this.currentCommand[4], false,
                                       true, this.view.spriteFor((short) this.currentCommand[3]), this.currentCommand[5]);
                        short slot = Game.unitSlots[this.currentCommand[5]][0];
                        Game.units[slot].stance = this.currentCommand[6];
                        break;
                    // Acts only when the slot's second field is 1, the same presence test used by
                    // the other unit commands; otherwise the command is skipped.
                    case 17:
                        if (Game.unitSlots[this.currentCommand[1]][1] == 1)
                        {
                            slot = Game.unitSlots[this.currentCommand[1]][0];
                            Game.units[slot].setState((byte) -1);
                        }
                        break;
                    // Offsets are in tiles and are shifted left by 7 into the units used for x and
                    // y, so {19, -1, 2, 0} adds 256 to the player's x. Moving the player also
                    // refocuses the camera on it.
                    case 19:
                        if (this.currentCommand[1] == -1)
                        {
                            Game.player.x += this.currentCommand[2] << 7;
                            Game.player.y += this.currentCommand[3] << 7;
                            Renderer.focusOn(Game.player);
                        }
                        else if (Game.unitSlots[this.currentCommand[1]][1] == 1)
                        {
                            slot = Game.unitSlots[this.currentCommand[1]][0];
                            Game.units[slot].x += this.currentCommand[2] << 7;
                            Game.units[slot].y += this.currentCommand[3] << 7;
                        }
                        else
                        {
                            System.out.println("this unit is not exist");
                        }
                        break;
                    // Same target rules as opcode 19, but the tile coordinates replace the
                    // position instead of adding to it.
                    case 20:
                        if (this.currentCommand[1] == -1)
                        {
                            Game.player.x = this.currentCommand[2] << 7;
                            Game.player.y = this.currentCommand[3] << 7;
                            Renderer.focusOn(Game.player);
                        }
                        else if (Game.unitSlots[this.currentCommand[1]][1] == 1)
                        {
                            slot = Game.unitSlots[this.currentCommand[1]][0];
                            Game.units[slot].x = this.currentCommand[2] << 7;
                            Game.units[slot].y = this.currentCommand[3] << 7;
                        }
                        else
                        {
                            System.out.println("this unit is not exist");
                        }
                        break;
                    // Places unit arg 1 at the tile of unit arg 2 (-1 is the player) plus tile
                    // offsets args 3 and 4. The source position is shifted right by 7 first, so
                    // the result lands on a tile boundary: a source x of 1000 is tile 7, and with
                    // offset 2 the new x is 9 << 7 = 1152.
                    case 21:
                        Entity source;
                        if (this.currentCommand[2] == -1)
                        {
                            source = Game.player;
                        }
                        else
                        {
                            slot = Game.unitSlots[this.currentCommand[2]][0];
                            source = Game.units[slot];
                        }

                        int newX = (source.x >> 7) + this.currentCommand[3];
                        int newY = (source.y >> 7) + this.currentCommand[4];
                        if (this.currentCommand[1] == -1)
                        {
                            Game.player.x = newX << 7;
                            Game.player.y = newY << 7;
                            Renderer.focusOn(Game.player);
                        }
                        else if (Game.unitSlots[this.currentCommand[1]][1] == 1)
                        {
                            slot = Game.unitSlots[this.currentCommand[1]][0];
                            Game.units[slot].x = newX << 7;
                            Game.units[slot].y = newY << 7;
                        }
                        else
                        {
                            System.out.println("this unit is not exist");
                        }
                        break;
                    // Records the map and entry and raises Game.mapPending; the switch itself
                    // happens outside this method.
                    case 22:
                        Game.mapId = (byte) this.currentCommand[1];
                        Game.mapEntry = this.currentCommand[2];
                        Game.mapPending = true;
                        break;
                    // Works like opcode 16, but args 1 and 2 are tile offsets from the player's
                    // tile. {23, 30, 0, 19, 2, 0, -1} spawns type 19 thirty tiles along x from the
                    // player, into slot 0 with stance -1.
                    case 23:
                        Game.spawnUnit((Game.player.x >> 7) + this.currentCommand[1], (Game.player.y >> 7) + this.currentCommand[2], (short) this.currentCommand[3],
                                (byte) this.currentCommand[4], false, true, this.view.spriteFor((short) this.currentCommand[3]), this.currentCommand[5]);
                        slot = Game.unitSlots[this.currentCommand[5]][0];
                        Game.units[slot].stance = this.currentCommand[6];
                        break;
                    // Shows dialog panel 0, 1 or 2 with its fixed message and marks that panel
                    // selected. Any other argument leaves selectedSlot unchanged before
                    // selectEntity is called with it.
                    case 24:
                        switch (this.currentCommand[1])
                        {
                            case 0:
                                Game.screen.dialogs.dialogPanels[0].show(new Message(149));
                                Game.selectedSlot = 0;
                                break;
                            case 1:
                                Game.screen.dialogs.dialogPanels[1].show(new Message(150));
                                Game.selectedSlot = 1;
                                break;
                            case 2:
                                Game.screen.dialogs.dialogPanels[2].show(new Message(151));
                                Game.selectedSlot = 2;
                        }

                        Game.selectEntity(Game.selectedSlot);
                        break;
                    // Hides panel arg 1, and clears the selection only when that panel was the
                    // selected one.
                    case 25:
                        Game.screen.dialogs.dialogPanels[this.currentCommand[1]].hide();
                        if (Game.selectedSlot == this.currentCommand[1])
                        {
                            Game.selectedSlot = -1;
                        }
                        break;
                    // Sets both pending values on Game to -1.
                    case 26:
                        Game.pendingCount = -1;
                        Game.pendingScript = -1;
                        break;
                    // Adds the message with id arg 1 to the inventory, passing arg 2 through
                    // unchanged.
                    case 27:
                        Game.screen.inventory.add(new Message(this.currentCommand[1]), this.currentCommand[2]);
                        break;
                    // Refreshes the inventory icon of item arg 1. Kind 0 uses sprite 1 when open
                    // and 0 when closed; any other kind uses kind + 1, so kind 2 picks sprite 3.
                    // The camera then centres on the player, and the game mode follows the item's
                    // open flag. A missing item skips all of this, and the loop then reads the
                    // next row.
                    case 28:
                        Message item;
                        if ((item = Game.screen.inventory.find(this.currentCommand[1])) == null)
                        {
                            break;
                        }

                        int spriteIndex;
                        if (item.kind == 0)
                        {
                            if (item.isOpen)
                            {
                                spriteIndex = 1;
                            }
                            else
                            {
                                spriteIndex = 0;
                            }
                        }
                        else
                        {
                            spriteIndex = item.kind + 1;
                        }

                        Painter.setIcon(Game.screen.inventory.slots[0], Game.screen.inventory.slots[0].indexOf(this.currentCommand[1]),
                                      Game.screen.sprites.sprites[spriteIndex], 0);
                        CameraCenter.center(Game.player);
                        if (item.isOpen)
                        {
                            Game.setMode(1);
                        }
                        else
                        {
                            Game.setMode(0);
                        }
                }
            }
        }
    }

    /**
     * Returns the section's rows from the shared table, so a write to row 0 through this result
     * changes the section itself.
     */
    public static int[][] findScript(int group, int id)
    {
        return script[sectionIndex[group][id]];
    }

    /**
     * Tests one condition type against the values that follow it in an opcode 3 row. Every return
     * path sets selectedUnit to -1, so a selection counts only for the check that reads it.
     */
    private boolean checkCondition(int type, int[] args)
    {
        boolean result = false;
        Entity entity = null;
        switch (type)
        {
            case 0:
                // -5 scans actors instead of testing one unit. The result is true if any actor
                // with state other than -1 and type 42 shows animation args[1]. Non-null actors
                // are counted, and the scan stops once that count reaches Game.maxSlots, so it can
                // end before the array's length.
                if (args[0] == -5)
                {
                    byte counted = 0;
                    byte actorIndex = 0;

                    while (true)
                    {
                        if (actorIndex >= Game.actors.length)
                        {
                            this.selectedUnit = -1;
                            return result;
                        }

                        if (Game.actors[actorIndex] != null)
                        {
                            if (Game.actors[actorIndex].state != -1 && Game.actors[actorIndex].type == 42 && Game.actors[actorIndex].animation == args[1])
                            {
                                result = true;
                            }

                            ++counted;
                        }

                        if (counted >= Game.maxSlots)
                        {
                            this.selectedUnit = -1;
                            return result;
                        }

                        ++actorIndex;
                    }
                }
                else
                {
                    // -1 names the player. Other ids go through unitSlots and resolve only when
                    // the slot is marked present, so the target stays null otherwise.
                    Actor target = null;
                    if (args[0] == -1)
                    {
                        target = Game.player;
                    }
                    else if (Game.unitSlots[args[0]][1] == 1)
                    {
                        short slot = Game.unitSlots[args[0]][0];
                        target = Game.units[slot];
                    }
                    else
                    {
                        System.out.println("this unit is not exist");
                    }

                    if (target != null)
                    {
                        // 127 is a special value that tests Game.player.commanded, whichever unit
                        // was named. Any other value is compared with the target's state, as in
                        // {3, 0, -1, 18}.
                        if (args[1] == 127)
                        {
                            if (Game.player.commanded)
                            {
                                result = true;
                            }
                        }
                                else if (target.state == args[1])
                                    {
                                        result = true;
                                    }
                                }
                }
                break;
            // Compares the named unit's facing with args[1], using the same unit lookup as type 0.
            case 1:
                Actor target = null;
                if (args[0] == -1)
                {
                    target = Game.player;
                }
                else if (Game.unitSlots[args[0]][1] == 1)
                {
                    short slot = Game.unitSlots[args[0]][0];
                    target = Game.units[slot];
                }
                else
                {
                    System.out.println("this unit is not exist");
                }

                if (target.facing == args[1])
                {
                    result = true;
                }
                break;
            // True once the slot's second field reads 0, so {3, 2, 4} waits until slot 4 is no
            // longer marked present.
            case 2:
                if (Game.unitSlots[args[0]][1] == 0)
                {
                    result = true;
                }
                break;
            // Uses no arguments, so a row like {3, 3}, whose args are null, is handled here.
            case 3:
                if (Game.remaining == 0)
                {
                    result = true;
                }
                break;
            // Passes when selectedUnit equals the argument or its alias: 10 also accepts 4, 11
            // accepts 2, 12 accepts 6, 13 accepts 8, and 14 accepts 5. Other arguments have no
            // alias and need an exact match.
            case 4:
                int alias = 0;
                switch (args[0])
                {
                    case 10:
                        alias = 4;
                        break;
                    case 11:
                        alias = 2;
                        break;
                    case 12:
                        alias = 6;
                        break;
                    case 13:
                        alias = 8;
                        break;
                    case 14:
                        alias = 5;
                }

                if (this.selectedUnit == args[0])
                {
                    result = true;
                    this.selectedUnit = -1;
                }
                else if (alias != 0 && this.selectedUnit == alias)
                {
                    result = true;
                    this.selectedUnit = -1;
                }
                break;
            case 5:
                // -4, -3 and -2 name the selected entity, but only when selectedSlot is 2, 1 or 0
                // respectively. -1 is the player, and other ids are present units. The entity must
                // then match args 1 to 4 through matches, as in {3, 5, -3, 240, 1632, 24, 24}.
                if (args[0] == -4)
                {
                    if (Game.selectedSlot == 2)
                    {
                        entity = Game.selectedEntity;
                    }
                    else
                    {
                        System.out.println("this unit is not exist");
                    }
                }
                else
                {
                    if (args[0] == -3)
                    {
                        if (Game.selectedSlot == 1)
                        {
                            entity = Game.selectedEntity;
                        }
                        else
                        {
                            System.out.println("this unit is not exist");
                        }
                    }
                            else if (args[0] == -2)
                                {
                                    if (Game.selectedSlot == 0)
                                    {
                                        entity = Game.selectedEntity;
                                    }
                                    else
                                    {
                                        System.out.println("this unit is not exist");
                                    }
                                }
                                        else if (args[0] == -1)
                                        {
                                            entity = Game.player;
                                        }
                                                else if (Game.unitSlots[args[0]][1] == 1)
                                                {
                                                    short slot = Game.unitSlots[args[0]][0];
                                                    entity = Game.units[slot];
                                                }
                                                        else
                                                        {
                                                            System.out.println("this unit is not exist");
                                                        }
                }

                if (entity != null && entity.matches(0, args[1], args[2], args[3], args[4], false))
                {
                    result = true;
                }
                break;
            case 6:
                // Compares the current game mode with args[0].
                if (Game.mode == args[0])
                {
                    result = true;
                }
                break;
            // True when Game.focus has type 99, with the result inverted when args[0] is 1. So {3,
            // 7, 1} waits until the focus has some other type.
            case 7:
                if (Game.focus.type == 99)
                {
                    result = true;
                }

                if (args[0] == 1)
                {
                    result = !result;
                }
        }

        this.selectedUnit = -1;
        return result;
    }

    /**
     * Drops the opcode and unit id and returns the rest, so {13, -1, 150} gives [150] and a
     * two-entry row gives null. Each call returns a new array, which the task may later overwrite.
     */
    private static int[] copyArgs(int[] command)
    {
        int count = command.length - 2;
        int[] args = null;
        if (count > 0)
        {
            args = new int[count];

            for (int index = 0; index < args.length; ++index)
            {
                args[index] = command[index + 2];
            }
        }

        return args;
    }

    /**
     * Maps the opcode to a ScriptTask type: 11 gives 0 (walkDistance), 12 gives 5 (moveToUnit), 13
     * gives 4 (moveAlongX), 14 gives 2 (jump), 15 gives 3 (attack) and 18 gives 1 (turnTo). The
     * action is appended to the existing task for that unit id, so one unit's actions run in order
     * while different units run side by side.
     */
    private void addTask(int[] command)
    {
        int unitId = command[1];
        int taskType = 0;
        int[] args = copyArgs(command);
        switch (command[0])
        {
            case 11:
                taskType = 0;
                break;
            case 12:
                taskType = 5;
                break;
            case 13:
                taskType = 4;
                break;
            case 14:
                taskType = 2;
                break;
            case 15:
                taskType = 3;
                break;
            case 18:
                taskType = 1;
        }

        ScriptTask task = null;
        boolean found = false;

        for (int index = 0; index < this.tasks.size(); ++index)
        {
            task = (ScriptTask) this.tasks.elementAt(index);
            if (unitId == ScriptTask.getUnitId(task))
            {
                found = true;
                break;
            }
        }

        // A new task resolves its unit in its constructor, so the unit must already be in its slot
        // when the command runs.
        if (!found)
        {
            task = new ScriptTask(this, unitId);
        }

        task.enqueue(taskType, args);
        if (!found)
        {
            this.tasks.addElement(task);
        }
    }

    /**
     * Advances each task by one step and drops a task once its queue is empty; opcode 0 waits
     * until this list is empty.
     */
    private void updateTasks()
    {
        for (int index = 0; index < this.tasks.size(); ++index)
        {
            ScriptTask task;
            (task = (ScriptTask) this.tasks.elementAt(index)).runCurrent();
            if (task.isDone())
            {
                this.tasks.removeElementAt(index);
            }
        }
    }

    /**
     * Restores every section flag from the snapshot and ends the running section the way opcode 0
     * does, without waiting for tasks.
     */
    public final void reset()
    {
        for (int index = 0; index < initialState.length; ++index)
        {
            int state = initialState[index] ? 0 : 1;
            script[index][0][2] = state;
        }

        this.engine.nextState[0] = this.engine.idleState();
        this.commandIndex = 0;
        Game.eventLock = false;
        this.view.flush();
    }

    /**
     * Writes one int per section in table order. readState expects the same count and order, so
     * adding, removing or reordering sections changes the saved format.
     */
    public static void writeState(DataOutputStream stream) throws Exception
    {
        for (int index = 0; index < script.length; ++index)
        {
            stream.writeInt(script[index][0][2]);
        }
    }

    public static void readState(DataInputStream stream) throws Exception
    {
        for (int index = 0; index < script.length; ++index)
        {
            script[index][0][2] = stream.readInt();
        }
    }

    /**
     * Static accessor that ScriptTask uses to flush the view.
     */
    public static Renderer getView(EventScript script)
    {
        return script.view;
    }

    /**
     * Static accessor that ScriptTask uses to queue engine actions.
     */
    public static GameEngine getEngine(EventScript script)
    {
        return script.engine;
    }

}
