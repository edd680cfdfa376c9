/*
 * Queues scripted actions for one unit and advances the oldest one by a single step each time
 * runCurrent() is called, which EventScript.updateTasks() does on every execute(). Each action
 * type has a step method that returns true once finished; that result makes runCurrent() drop the
 * action and load the next one on the following call. Player actions queue an engine action and
 * let the engine move the player, while other units are advanced here directly. Progress between
 * calls is kept in started, phaseStarted, waitingForClear and startPosition, which the step
 * methods using them reset when they finish.
 */
import java.util.Vector;

public final class ScriptTask
{
    private int unitId;
    /**
     * x recorded when a move starts; the move ends once the unit is currentArgs[0] tiles (<< 7)
     * away from it, in either direction.
     */
    private int startPosition;
    private boolean started;
    private boolean phaseStarted;
    private boolean waitingForClear;
    /**
     * Resolved once in the constructor and not looked up again.
     */
    private Monster unit;
    private Vector taskTypes;
    private Vector taskArgs;
    private int currentType;
    private int[] currentArgs;
    /**
     * True when the head of the queue must be loaded. Each step method's result is stored here, so
     * a finished action is removed and the next one loaded on the next call.
     */
    private boolean firstRun;
    private final EventScript owner;

    /**
     * -1 is the player; other ids are looked up in Game.unitSlots at construction time.
     */
    public ScriptTask(EventScript owner, int unitId)
    {
        this.owner = owner;
        this.unitId = 0;
        this.startPosition = 0;
        this.started = false;
        this.phaseStarted = false;
        this.waitingForClear = false;
        this.unit = null;
        this.taskTypes = new Vector();
        this.taskArgs = new Vector();
        this.currentType = 0;
        this.currentArgs = null;
        this.firstRun = true;
        this.unitId = unitId;
        if (unitId == -1)
        {
            this.unit = Game.player;
        }
        else
        {
            short slot = Game.unitSlots[unitId][0];
            this.unit = Game.units[slot];
        }

    }

    public final void enqueue(int type, int[] args)
    {
        this.taskTypes.addElement(new Integer(type));
        this.taskArgs.addElement(args);
    }

    public final boolean isDone()
    {
        if (this.taskTypes.isEmpty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * An empty queue does nothing. A type outside 0 to 5 runs no step method.
     */
    public final void runCurrent()
    {
        if (this.taskTypes.isEmpty())
        {
        }
        else
        {
            if (this.firstRun)
            {
                this.currentType = (Integer) this.taskTypes.elementAt(0);
                this.currentArgs = (int[]) this.taskArgs.elementAt(0);
            }

            this.firstRun = false;
            switch (this.currentType)
            {
                case 0:
                    this.firstRun = this.walkDistance();
                    break;
                case 1:
                    this.firstRun = this.turnTo();
                    break;
                case 2:
                    this.firstRun = this.jump();
                    break;
                case 3:
                    this.firstRun = this.attack();
                    break;
                case 4:
                    this.firstRun = this.moveAlongX();
                    break;
                case 5:
                    this.firstRun = this.moveToUnit();
            }

            // The finished action is removed here, and because firstRun is now true the next
            // action is loaded on the next call.
            if (this.firstRun)
            {
                this.taskTypes.removeElementAt(0);
                this.taskArgs.removeElementAt(0);
            }

        }
    }

    /**
     * The first call gives the player a queued engine action chosen by facing (-3 when facing is
     * 2, else -4) and records the start x. Later calls advance non-player units and finish once x
     * has moved args[0] tiles. For example, {11, -1, 168} ends after 168 << 7 = 21504 units.
     */
    private boolean walkDistance()
    {
        boolean done = false;
        if (this.started)
        {
            if (this.unitId != -1)
            {
                this.unit.advance();
            }

            if (Game.absolute(this.unit.x - this.startPosition) >= this.currentArgs[0] << 7)
            {
                this.started = false;
                EventScript.getView(this.owner).flush();
                done = true;
            }
        }
        else
        {
            int action;
            if (this.unitId == -1)
            {
                action = 0;
                if (this.unit.facing == 2)
                {
                    action = -3;
                }
                else
                {
                    action = -4;
                }

                EventScript.getEngine(this.owner).queueAction(action, 1);
            }

            this.startPosition = this.unit.x;
            this.started = true;
        }

        return done;
    }

    /**
     * The player takes state 9, 11, 12 or 13 for argument 1 to 4 and finishes on the next call.
     * Other units take state 9 and are stepped by MonsterAI.updateSpecial until isFinished, then
     * set to state 1.
     */
    private boolean attack()
    {
        boolean done = false;
        if (this.waitingForClear)
        {
            if (this.unitId == -1)
            {
                done = true;
                this.waitingForClear = false;
            }
            else
            {
                MonsterAI.updateSpecial(this.unit);
                if (this.unit.isFinished())
                {
                    this.unit.setState((byte) 1);
                    done = true;
                    this.waitingForClear = false;
                }
            }
        }
        else if (this.unitId == -1)
        {
            switch (this.currentArgs[0])
            {
                case 1:
                    this.unit.setState((byte) 9);
                    break;
                case 2:
                    this.unit.setState((byte) 11);
                    break;
                case 3:
                    this.unit.setState((byte) 12);
                    break;
                case 4:
                    this.unit.setState((byte) 13);
            }

            this.waitingForClear = true;
        }
        else
        {
            this.unit.setState((byte) 9);
            this.waitingForClear = true;
        }

        return done;
    }

    /**
     * Starts a jump and finishes once the unit has landed and is out of state 18; if the
     * argument is positive, it also covers that distance.
     */
    private boolean jump()
    {
        boolean done = false;
        int action;
        if (this.phaseStarted)
        {
            if (this.unitId != -1)
            {
                this.unit.advance();
            }

            // Covering the distance only ends the horizontal part, and the task still waits for
            // landing below. With argument 0 this test passes on every later call, so the view is
            // flushed each time.
            if (Game.absolute(this.unit.x - this.startPosition) >= this.currentArgs[0] << 7)
            {
                this.started = false;
                EventScript.getView(this.owner).flush();
            }

            if (this.unit.state != 18 && !this.unit.inAir)
            {
                this.started = false;
                this.phaseStarted = false;
                EventScript.getView(this.owner).flush();
                done = true;
            }
        }
        else
        {
            if (this.unitId == -1)
            {
                this.unit.setState((byte) 18);
                if (this.currentArgs[0] > 0)
                {
                    action = 0;
                    if (this.unit.facing == 2)
                    {
                        action = -3;
                    }
                    else
                    {
                        action = -4;
                    }

                    EventScript.getEngine(this.owner).queueAction(action, 1);
                }
            }
            else
            {
                this.unit.jump();
            }

            this.phaseStarted = true;
            // A start position is recorded only for a positive distance.
            if (this.currentArgs[0] > 0)
            {
                this.startPosition = this.unit.x;
                this.started = true;
            }
        }

        return done;
    }

    /**
     * Sets the facing from the argument and finishes in the same call.
     */
    private boolean turnTo()
    {
        this.unit.facing = (byte) this.currentArgs[0];
        this.unit.setFacing(this.unit.facing);
        return true;
    }

    /**
     * The argument is a target tile x, not a distance. The first call turns the unit toward the
     * target (facing 2 when it lies at smaller x, else 0) and replaces args[0] with the whole
     * tiles between them, so the distance test works as in walkDistance. For x 3000 and target
     * tile 20 (2560), the unit faces 2 and the distance becomes 440 >> 7 = 3 tiles, ending after
     * 384 units.
     */
    private boolean moveAlongX()
    {
        boolean done = false;
        int direction;
        if (this.started)
        {
            if (this.unitId != -1)
            {
                this.unit.advance();
            }

            if (Game.absolute(this.unit.x - this.startPosition) >= this.currentArgs[0] << 7)
            {
                this.started = false;
                EventScript.getView(this.owner).flush();
                done = true;
            }
        }
        else
        {
            this.startPosition = this.unit.x;
            this.started = true;
            direction = 0;
            if (this.unit.x > this.currentArgs[0] << 7)
            {
                direction = 2;
                this.currentArgs[0] = this.unit.x - (this.currentArgs[0] << 7) >> 7;
            }
            else
            {
                direction = 0;
                this.currentArgs[0] = (this.currentArgs[0] << 7) - this.unit.x >> 7;
            }

            this.unit.facing = (byte) direction;
            this.unit.setFacing(this.unit.facing);
            if (this.unitId == -1)
            {
                direction = 0;
                if (this.unit.facing == 2)
                {
                    direction = -3;
                }
                else
                {
                    direction = -4;
                }

                EventScript.getEngine(this.owner).queueAction(direction, 1);
            }
        }

        return done;
    }

    /**
     * Works like moveAlongX, except the target tile is the tile of unit args[0] (-1 for the
     * player) plus the offset args[1]. args[0] is then overwritten with the distance in tiles,
     * which the later calls check.
     */
    private boolean moveToUnit()
    {
        boolean done = false;
        int targetTile;
        if (this.started)
        {
            if (this.unitId != -1)
            {
                this.unit.advance();
            }

            if (Game.absolute(this.unit.x - this.startPosition) >= this.currentArgs[0] << 7)
            {
                this.started = false;
                EventScript.getView(this.owner).flush();
                done = true;
            }
        }
        else
        {
            this.startPosition = this.unit.x;
            this.started = true;
            Entity anchor = null;
            if (this.currentArgs[0] == -1)
            {
                anchor = Game.player;
            }
            else
            {
                short slot = Game.unitSlots[this.currentArgs[0]][0];
                anchor = Game.units[slot];
            }

            targetTile = (anchor.x >> 7) + this.currentArgs[1];
            int direction = 0;
            if (this.unit.x > targetTile << 7)
            {
                direction = 2;
                this.currentArgs[0] = this.unit.x - (targetTile << 7) >> 7;
            }
            else
            {
                direction = 0;
                this.currentArgs[0] = (targetTile << 7) - this.unit.x >> 7;
            }

            this.unit.facing = (byte) direction;
            this.unit.setFacing(this.unit.facing);
            if (this.unitId == -1)
            {
                direction = 0;
                if (this.unit.facing == 2)
                {
                    direction = -3;
                }
                else
                {
                    direction = -4;
                }

                EventScript.getEngine(this.owner).queueAction(direction, 1);
            }
        }

        return done;
    }

    /**
     * Used by EventScript.addTask to find a unit's existing task, so one unit never gets two
     * parallel queues.
     */
    public static int getUnitId(ScriptTask task)
    {
        return task.unitId;
    }

}
