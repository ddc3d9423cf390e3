package net.selvotro.feather;

import net.minecraft.class_742;

/**
 * A dynamic simulated piece of cloth
 */
public class ClothPiece {

    /**
     * These base values and the live fields below are static, so every chain shares them.
     */
    public static float baseGravity = 1.318f * 1;
    public static float baseLateralDrag = 0.215f;
    public static float baseVerticalDrag = 0.119f;
    public static float baseBounce = 0.02f;
    private PlayerModelPose[] points;
    private Transition2[] sticks;

    /**
     * Starts equal to the base value and is changed through setGravity on any instance.
     */
    public static float gravity = baseGravity; // Multiplier for the acceleration due to gravity
    public static float lateralDrag = baseLateralDrag; // How strongly sideways movement moves the anchor point
    public static float verticalDrag = baseVerticalDrag; // How strongly vertical movement moves the anchor point on the y-axis
    public static float bounce = baseBounce; // How strongly vertical movement moves the anchor point on the x-axis

    public static float turnFactor = 0.65f;
    private static float turnRate = 0.0045f;
    private final Vector2 solver = new Vector2();

    /**
     * Creates a new verlet chain
     *
     * @param length    the length of the verlet chain
     * @param jointAmnt the amount of joints in the chain
     */
    public ClothPiece(float length, int jointAmnt) {
        buildChain(length, jointAmnt, 1, 1);
    }


    /**
     * Creates a new verlet chain
     *
     * @param length    the length of the verlet chain
     * @param jointAmnt the amount of joints in the chain
     */
    public ClothPiece(float length, int jointAmnt, float scale) {
        buildChain(length, jointAmnt, scale, 1);
    }

    /**
     * Creates a new verlet chain
     *
     * @param length    the length of the verlet chain
     * @param jointAmnt the amount of joints in the chain
     */
    public ClothPiece(float length, int jointAmnt, float scale, float segmentScale) {
        buildChain(length, jointAmnt, scale, segmentScale);
    }

    private void buildChain(float length, int jointAmnt, float scale, float segmentScale) {
        // At least two joints are needed, because chainSize divides by jointAmnt - 1.
        if (jointAmnt <= 1) {
            FeatherLogger.LOGGER.error("ClothPiece.java: Wrong constructor value");
            throw new AssertionError();
        }

        // Base size for chain pieces
        float chainSize = length / (jointAmnt - 1) * segmentScale;
        // Example: length 1, 5 joints and segmentScale 1 give chainSize 0.25. Each link is laid 10
        // degrees off vertical, so its x and y steps recombine to chainSize.
        int baseAngle = 10;

        // Initialise all points and sticks
        points = new PlayerModelPose[jointAmnt];
        sticks = new Transition2[jointAmnt - 1];

        for (int i = 0; i < jointAmnt; i++) {
            points[i] = new PlayerModelPose();
            // y steps down by chainSize * cos(10°) per joint, about 0.246 for chainSize 0.25.
            points[i].head.y = -chainSize * i * (float) Math.cos(Math.toRadians(baseAngle));

            points[i].scale = scale;

            points[i].setDirection(baseAngle);

            // The first point is the anchor
            if (i == 0) {
                // The anchor is marked visible, which simulate() treats as fixed.
                points[0].visible = true;
                points[0].setDirection(30);
            } else {
                // Each x position is offset from the previous point by the sine of the base angle
                points[i].head.x = points[i - 1].head.x + chainSize * (float) Math.sin(Math.toRadians(baseAngle));

                // Connect this point to the previous one
                sticks[i - 1] = new Transition2();

                sticks[i - 1].startPos = points[i - 1];
                sticks[i - 1].endPos = points[i];
                // progress holds the rest length each stick restores.
                sticks[i - 1].progress = chainSize;
            }
        }
    }

    public void simulate(float timeStep) {
        // Simulate
        for (int i = 0; i < points.length; i++) {
            PlayerModelPose point = points[i];
            // Only non-visible points receive forces. The anchor stays where updateFromPlayer put
            // it.
            if (!point.visible) {
                // Gather all the forces on the particle
                Vector2 forces = solver.scaledCopy(point.rightArm);
                forces.multiplyBy(gravity).multiplyBy(timeStep).multiplyBy(point.scale);

                // Add all the forces together in one
                Vector2.add(forces, point.head, point.head);
            }
        }

        // Constrain points from diverging too far
        for (Transition2 stick : sticks) {
            //Find the direction from one joint to the other, stored to controller
            Vector2 controller = solver.createVector(0, 0);
            // Sticks run from the anchor outward, so each end is placed from a start already
            // corrected in this pass.
            try {
                Vector2.subtract(stick.endPos.head, stick.startPos.head, controller);
                controller.normalize();
            } catch (IllegalStateException e) {
                // If an IllegalStateException is thrown, this stick is left as is.
                continue;
            }

            // Adjust the 2nd join in the chain to fit the restrain
            if (!stick.endPos.visible)
                Vector2.add(stick.startPos.head, controller.multiplyBy(stick.progress), stick.endPos.head);
        }
    }

    /**
     * Updates the chain based on player data
     *
     * @param player the player this chain is made from
     */
    public void updateFromPlayer(class_742 player) {
        // Movement is the current position minus field_6038, field_5971 and field_5989.
        float lastX = (float) player.method_73189().field_1352;
        float lastRotX = (float) player.field_6038;
        float lastY = (float) player.method_73189().field_1351;
        float lastRotY = (float) player.field_5971;
        float lastZ = (float) player.method_73189().field_1350;
        float lastRotZ = (float) player.field_5989;

        float lastBodyRot = player.field_6283;

        boolean isGliding = player.method_20232();

        // Take the x and z positions and convert them to a vector showing movement direction
        Vector2 playerMovement = new Vector2(lastX - lastRotX, lastZ - lastRotZ);

        // Direction rotated 90 degrees from the body rotation
        Vector2 playerRight = new Vector2((float) Math.cos(Math.toRadians(lastBodyRot + 90)), (float) Math.sin(Math.toRadians(lastBodyRot + 90)));

        // Project the movement onto that direction
        float perpComponent = Vector2.dot(playerRight, playerMovement) / playerRight.length();
        // playerRight is a unit vector, so this scales it to the projected movement.
        playerRight.x *= perpComponent;
        playerRight.y *= perpComponent;

        // Only positive sideways movement, and only when not gliding, pulls the anchor.
        if (perpComponent > 0 && !isGliding) {
            points[0].head.x -= playerRight.perpendicularComponent() * lateralDrag;
        }

        // Move the anchor point according to the change in height
        if (!isGliding) {
            // With default values, a rise of 1 moves the anchor 0.119 in y and 0.02 in x.
            double yChange = lastY - player.field_5971;
            points[0].head.y += (float) yChange * verticalDrag;
            points[0].head.x += yChange * bounce;
        } else {
            // Offset the anchor point by the change in view angle since the last update
            float viewPerpComponent = (player.method_36455() - this.lastYaw) * turnRate;
            points[0].head.y -= viewPerpComponent;
            this.lastYaw = player.method_36455();

            if (viewPerpComponent > 0)
                points[0].head.x -= viewPerpComponent * turnFactor;
        }
    }

    public void setLength(float length) {
        for (int i = 0; i < points.length; i++) {
            // Overwrites each point's setDirection value, including the anchor's 30 from
            // buildChain.
            points[i].setDirection(length);
        }
    }

    /**
     * The points contained in this piece of cloth
     *
     * @return all the pieces
     */
    public PlayerModelPose[] getPoints() {
        // The internal array is returned, so edits to it change the simulation.
        return points;
    }

    /**
     * The sticks that bind the points in this piece of cloth
     *
     * @return the sticks
     */
    public Transition2[] getSticks() {
        return sticks;
    }

    /**
     * Gravity this verlet chain it affected by
     *
     * @return the value gravity acceleration is multiplied with
     */
    public float getGravity() {
        return gravity;
    }

    /**
     * Sets the gravity multiplier
     *
     * @param gravity the value gravity acceleration is multiplied with
     */
    public void setGravity(float gravity) {
        // Writes the static field, so it changes gravity for every chain.
        this.gravity = gravity;
    }

    private float lastYaw = 0;
}
